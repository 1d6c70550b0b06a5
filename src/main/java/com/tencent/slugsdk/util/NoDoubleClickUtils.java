package com.tencent.slugsdk.util;

import android.os.SystemClock;

public class NoDoubleClickUtils {
    private static final long DOUBLE_CLICK_INTERVAL = 300;
    private static long lastClickTime;

    /**
     * True when this tap follows the previous one within 300 ms.
     */
    public static synchronized boolean isDoubleClick() {
        long now = SystemClock.uptimeMillis();
        boolean doubleClick = lastClickTime != 0 && now - lastClickTime < DOUBLE_CLICK_INTERVAL;
        lastClickTime = now;
        return doubleClick;
    }
}

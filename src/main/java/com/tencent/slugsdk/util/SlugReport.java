package com.tencent.slugsdk.util;

public class SlugReport {
    private static final String TAG = "SlugReport";

    /**
     * Reports an error off the calling thread.
     */
    public static void reportInNewThread(final String msg) {
        new Thread(new Runnable() {
            public void run() {
                SlugLog.e(TAG, msg);
            }
        }).start();
    }
}

/*
 * Holds one process-wide ShortVideoConfig instance, which the nested holder class creates when
 * getInstance first touches it. It keeps the server paths for short-video requests, a divisor and
 * suffix pair for displaying counts, and mutable session fields that other code reads and writes
 * directly or through setters. loginStatus is static, so every caller sees the same value. None of
 * the setters synchronize.
 */
package com.tencent.slugsdk.shortvideo;

import com.tencent.slugsdk.util.SlugLog;

public class ShortVideoConfig {
    private static final String TAG = "ShortVideoConfig";
    public static final String REQUEST_SQUARE_VIDEOS_LIST = "/moss/svideo/get_square_videos";
    public static final String REQUEST_SHARE = "/moss/svideo/share";
    public static final String REQUEST_LIKE = "/moss/svideo/like";
    public static final String REQUEST_UNLIKE = "/moss/svideo/unlike";
    public static final String REQUEST_REPORT_USER_ACTION = "/moss/svideo/report_user_action";
    public static final String REQUEST_SUBMIT_DANMU = "/moss/svideo/submit_danmu";


    /**
     * unitCount pairs the divisor 10000 with its suffix unitW.
     */
    public static final float unitCount = 10000;
    public static final String unitW = "万";


    public int state = 0;

    public int firstEntry = 1;

    public String tag;

    public String openId;

    // 登录态
    private static String loginStatus;

    public static ShortVideoConfig getInstance() {
        return ShortVideoConfigHolder.instance;
    }

    public String getLoginStatus() {
        return loginStatus;
    }

    /**
     * A null argument is stored as null, so getLoginStatus then returns null.
     */
    public void setLoginStatus(String loginStatus) {
        try {
            SlugLog.i(TAG, "start setLoginStatus");
            // Strips a single leading '?', so "?a=1" becomes "a=1". An empty string clears it.
            if (loginStatus != null) {
                ShortVideoConfig.loginStatus = loginStatus.startsWith("?") ? loginStatus.substring(1) : loginStatus;
            } else {
                ShortVideoConfig.loginStatus = loginStatus;
            }
        } catch (Exception exception) {
            SlugLog.e(TAG, exception);
        }
    }

    /**
     * Backs getShareId and setShareId, even though its name differs from theirs.
     */
    private String sharedId;

    public String getShareId() {
        return sharedId;
    }

    public void setShareId(String shareId) {
        this.sharedId = shareId;
    }

    private String shareTag;

    public String getShareTag() {
        return shareTag;
    }

    public void setShareTag(String shareTag) {
        this.shareTag = shareTag;
    }

    private String game;

    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    /**
     * The instance is created during this class's static initialization, which happens on the
     * first getInstance call.
     */
    public static class ShortVideoConfigHolder {
        private static ShortVideoConfig instance = new ShortVideoConfig();
    }

    /**
     * The private constructor leaves the holder's instance as the only one.
     */
    private ShortVideoConfig() {
    }
}

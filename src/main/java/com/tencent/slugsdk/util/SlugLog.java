/*
 * Thin wrappers over android.util.Log that prefix every tag with TAG_PREFIX and swallow any
 * exception thrown while logging, so a logging call never breaks its caller. The error level has
 * an Exception overload that chooses which text to log; the other levels log the message as given.
 */
package com.tencent.slugsdk.util;

import android.util.Log;

/**
 * Slug操作日志类
 *
 */
public class SlugLog {

    private static final String TAG_PREFIX = "SlugSdk-->";

    /**
     * 重载
     * 
     * @param e
     */
    public static void e(String tag, Exception e) {
        // Logs only the message when there is one, so the stack trace appears only for exceptions
        // without a message; a null exception logs a fixed note instead.
        try {
            String errMsg = "";
            if (e == null) {
                errMsg = "Exception e is null";
            } else if (e.getMessage() == null) {
                errMsg = Log.getStackTraceString(e);
            } else {
                errMsg = e.getMessage();
            }
            Log.e(TAG_PREFIX + tag, errMsg);
        } catch (Exception e2) {
            // This fallback logs under the bare tag, without the prefix.
            Log.e(tag, "SlugLog.e Exception error");
        }
    }

    /**
     * 异常
     * 
     * @param msg
     */
    public static void e(String tag, String msg) {
        try {
            Log.e(TAG_PREFIX + tag, msg);
        } catch (Exception e) {
            Log.e(TAG_PREFIX + tag, "SlugLog.e msg error");
        }
    }

    /**
     * debug
     * 
     * @param msg
     */
    public static void d(String tag, String msg) {
        try {
            Log.d(TAG_PREFIX + tag, msg);
        } catch (Exception e) {
            /** do noting **/
        }
    }

    /**
     * level info
     * 
     * @param msg
     */
    public static void i(String tag, String msg) {
        try {
            Log.i(TAG_PREFIX + tag, msg);
        } catch (Exception e) {
            /** do noting **/
        }
    }

    /**
     * verbose
     * 
     * @param msg
     */
    public static void v(String tag, String msg) {
        try {
            Log.v(TAG_PREFIX + tag, msg);
        } catch (Exception e) {
            /** do noting **/
        }
    }

    /**
     * warn
     * 
     * @param msg
     */
    public static void w(String tag, String msg) {
        try {
            Log.w(TAG_PREFIX + tag, msg);
        } catch (Exception e) {
            /** do noting **/
        }
    }
}

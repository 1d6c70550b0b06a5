/*
 * Connects page script to the activity. Lifecycle registrations store callback ids on the web
 * view. Storage calls go to MinProgramUtil, keyed by the mini program's appid and the player's
 * openId. Global data lives in the activity's JSON object. Navigation calls move to the UI thread
 * because they change the fragment stack. Replies are built on the bridge thread and their script
 * runs afterwards on the UI thread.
 */
package com.tencent.slugsdk.minprogram;

import android.os.SystemClock;
import android.webkit.JavascriptInterface;

import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.util.SlugLog;

import java.io.File;

import org.json.JSONObject;

/**
 * The page's window.MinProgramJsInterface. Calls come on the bridge's thread; answers go back to
 * customBrowserInterface.callbackIds[callbackId]({ok, data}) on the UI thread.
 */
public class MinProgramToJs {
    private static final String TAG = "MinProgramToJs";
    private final SlugMiniProgramActivity activity;
    private final SlugWebView webView;

    public MinProgramToJs(SlugMiniProgramActivity activity, SlugWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @JavascriptInterface
    public void onAppLaunch(String callbackId) {
        // Only one id is kept per event. A later registration for the same event replaces the
        // earlier id.
        webView.onAppLaunchCallbackId = callbackId;
    }

    @JavascriptInterface
    public void onAppShow(String callbackId) {
        webView.onAppShowCallbackId = callbackId;
    }

    @JavascriptInterface
    public void onAppHide(String callbackId) {
        webView.onAppHideCallbackId = callbackId;
    }

    @JavascriptInterface
    public void onPageShow(String callbackId) {
        webView.onPageShowCallbackId = callbackId;
    }

    @JavascriptInterface
    public void onPageHide(String callbackId) {
        webView.onPageHideCallbackId = callbackId;
    }

    @JavascriptInterface
    public void getStorage(String key, String callbackId) {
        // ok is false when nothing is stored under the key, and data is then sent as JSON null.
        String value = MinProgramUtil.getStorage(activity, activity.miniProgramAppid, userCode(), key);
        reply(callbackId, value != null, value);
    }

    @JavascriptInterface
    public void setStorage(String key, String value, String callbackId) {
        // ok is the boolean MinProgramUtil returns; data is always null.
        reply(callbackId, MinProgramUtil.setStorage(activity, activity.miniProgramAppid, userCode(), key, value), null);
    }

    @JavascriptInterface
    public void removeStorage(String key, String callbackId) {
        reply(callbackId, MinProgramUtil.removeStorage(activity, activity.miniProgramAppid, userCode(), key), null);
    }

    @JavascriptInterface
    public void clearStorage(String callbackId) {
        reply(callbackId, MinProgramUtil.clearStorage(activity, activity.miniProgramAppid, userCode()), null);
    }

    @JavascriptInterface
    public void getStorageInfo(String callbackId) {
        // ok is always true here, whatever the lookup returns.
        reply(callbackId, true, MinProgramUtil.getStorageInfo(activity, activity.miniProgramAppid, userCode()));
    }

    @JavascriptInterface
    public void setGlobalData(String key, String value) {
        try {
            // org.json throws only for a null key, and that is logged here. This call sends no
            // reply in any case.
            activity.curProgramGlobalData.put(key, value);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @JavascriptInterface
    public void getGlobalData(String key, String callbackId) {
        // has() decides ok. For a missing key, opt() gives null, which the reply turns into JSON
        // null.
        reply(callbackId, activity.curProgramGlobalData.has(key), activity.curProgramGlobalData.opt(key));
    }

    /** Pops delta pages; on the first page it closes the mini program. */
    @JavascriptInterface
    public void navigateBack(final int delta) {
        // pageGoBack changes fragments, so it runs on the UI thread rather than the bridge thread
        // the call arrives on.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.pageGoBack(delta);
            }
        });
    }

    /** Keeps only the first page and loads url in it (an https url or a path in the package); no url reloads it. */
    @JavascriptInterface
    public void reLaunch(final String url) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.reloadMinProgram(url);
            }
        });
    }

    /** Pushes a page of the package (path relative to the package's folder), as a link to it does. */
    @JavascriptInterface
    public void navigateTo(final String path) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                SlugWebViewFragment top = activity.getTopFragment();
                // Passes this bridge's own web view and the built file url to the top fragment's
                // client.
                top.getWebViewClient().shouldOverrideUrlLoading(webView, pageUrl(path));
            }
        });
    }

    /** Loads a page of the package in place of the top page; its stay time counts from now. */
    @JavascriptInterface
    public void redirectTo(final String path) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                SlugWebViewFragment top = activity.getTopFragment();
                // The flags and the reset stay time are set before the page loads. The start time
                // is taken after the load call, so the new page's stay time starts from there.
                top.computedTopFragmentLogic(true);
                top.isReplacePage = true;
                top.replacePageStayTime = 0;
                top.webViewLoadPage(pageUrl(path));
                top.pageShowStartTime = SystemClock.uptimeMillis();
            }
        });
    }

    private String pageUrl(String path) {
        return "file://" + MinProgramConfig.localminiprogramDir + File.separator + activity.miniProgramAppid
                + File.separator + path.replaceFirst("^/+", "");
    }

    /**
     * Gives null before SlugConfig is created, and storage calls then pass a null user code.
     */
    private String userCode() {
        return SlugConfig.getInstance() == null ? null : SlugConfig.getInstance().getOpenId();
    }

    private void reply(final String callbackId, boolean ok, Object data) {
        try {
            // JSONObject.NULL is used because putting a plain null would drop the key. This way
            // "data" is always present in the reply.
            final JSONObject result = new JSONObject().put("ok", ok).put("data", data == null ? JSONObject.NULL : data);
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // The script checks that each level exists first, so an unknown callback id or
                    // a missing object does nothing instead of throwing in the page.
                    webView.evaluateJavascript("javascript:;if(customBrowserInterface && customBrowserInterface.callbackIds && customBrowserInterface.callbackIds['"
                            + callbackId + "']){customBrowserInterface.callbackIds['" + callbackId + "'](" + result + ");}", null);
                }
            });
        } catch (Exception e) {
            // Any failure while building the reply is logged, and the page then gets no answer.
            SlugLog.e(TAG, e);
        }
    }
}

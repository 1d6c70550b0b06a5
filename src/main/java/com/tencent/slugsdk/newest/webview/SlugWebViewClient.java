/*
 * Handles the WebView's navigation, errors and resource loading. A blank URL or a file: URL is
 * consumed without loading. Schemes other than http, https and about:blank are turned into intents
 * and started in outside apps. A main-frame load error shows an error dialog through LoadingView,
 * and a finished page cancels LoadingView. When a page starts, the back button is shown after a
 * delay and the screen orientation can be changed through an "ingameorient" query parameter. Every
 * resource request is first offered to SlugGetLocalSource, which can answer it from local data.
 */
package com.tencent.slugsdk.newest.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.tencent.slugsdk.cache.SlugGetLocalSource;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.net.URLEncoder;

public class SlugWebViewClient extends WebViewClient {
    private static final String PREHTTPS = "https:";
    private static final String PREABOUTBLANK = "about:blank";
    private static final String PREHTTP = "http:";
    private static final String PREFIX_FILE = "file:";
    private static final String TAG = "SlugWebViewClient";
    private static final String CATEGORY_BROWSABLE = "android.intent.category.BROWSABLE";
    /**
     * A main-frame error with this code produces no error dialog.
     */
    private static final int ERRORCODE_999 = -999;
    /**
     * Used to start intents and to change orientation; the orientation change casts it to
     * Activity.
     */
    private Context ctx;

    public SlugWebViewClient(Context context) {
        ctx = context;
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        super.onReceivedError(webView, webResourceRequest, webResourceError);
        try {
            // Failures of subresources such as images or scripts are ignored; only main-frame
            // errors show the dialog.
            if (webResourceRequest.isForMainFrame()) {
                int errorCode = webResourceError.getErrorCode();
                if (ERRORCODE_999 != errorCode) {
                    LoadingView.showErrorDialog(String.valueOf(errorCode));
                }
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            // Returning true tells the WebView not to load the URL, so null, blank and file: URLs
            // are simply dropped.
            if (null == url || "".equals(url)) {
                return true;
            }
            String lowerUrl = url.trim().toLowerCase();
            if (lowerUrl.startsWith(PREFIX_FILE)) {
                return true;
            }
            // Any other scheme is parsed as an intent URI. The BROWSABLE category is added and the
            // component and selector are cleared, so only activities matched by action, category
            // and data can start. A parse or start failure is logged, and the URL is still
            // consumed.
            if (!lowerUrl.startsWith(PREHTTP) && !lowerUrl.startsWith(PREHTTPS) && !lowerUrl.startsWith(PREABOUTBLANK)) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    ctx.startActivity(intent);
                } catch (Exception e) {
                    SlugLog.e(TAG, e);
                }
                return true;
            } else {
                // Returning false lets the WebView load http, https and about:blank URLs itself.
                return false;
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            // If checking the URL fails unexpectedly, the WebView is allowed to load it.
            return false;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        try {
            LoadingView.cancel();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        String orientation = "";
        try {
            SlugLog.i(TAG, "onPageStarted url:" + url);
            // Shown before the URL is parsed, so a URL that fails to parse still shows the back
            // button.
            BackButton.showDelayed();
            Uri uri = Uri.parse(url);
            // Reads the "ingameorient" query value and URL-encodes it with UTF-8, so "a b" becomes
            // "a+b". A value that strIsEmpty treats as empty is reset to "" and the orientation is
            // left alone.
            orientation = uri.getQueryParameter("ingameorient");
            if (!SlugUtil.strIsEmpty(orientation)) {
                orientation = URLEncoder.encode(orientation, "Utf-8");
            } else {
                orientation = "";
            }
            if (SlugUtil.strNotEmpty(orientation)) {
                SlugLog.i(TAG, "ingameorient:" + orientation);
                // The context must be an Activity; any other context throws ClassCastException,
                // which is caught and logged.
                SlugUtil.changeOrientation(orientation, (Activity) ctx);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * 进行资源拦截操作，换成本地资源
     */
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        // Returning null lets the WebView fetch the resource from the network; a non-null response
        // replaces the network load.
        try {
            return SlugGetLocalSource.getFilterSourceResponse(url, ctx);
        } catch (Exception e) {
            SlugLog.e(TAG, e.getMessage() + ";shouldInterceptRequest error");
        }
        return null;
    }

    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        try {
            // Uses the same lookup as the String overload, keyed on the request's full URL.
            return SlugGetLocalSource.getFilterSourceResponse(webResourceRequest.getUrl().toString(), ctx);
        } catch (Exception e) {
            SlugLog.e(TAG, e.getMessage() + ";shouldInterceptRequest error");
        }
        return null;
    }
}

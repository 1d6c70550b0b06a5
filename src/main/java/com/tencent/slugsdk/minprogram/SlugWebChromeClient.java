/*
 * Gives one mini-program page a file chooser and passes device rotation on to the video manager.
 * onShowFileChooser stores the page's callback and starts a system picker for any openable file.
 * The hosting activity must then pass its result to onActivityResult, which answers the stored
 * callback once and clears it.
 */
package com.tencent.slugsdk.minprogram;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tencent.slugsdk.util.SlugLog;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * The chrome client of one mini-program page: the page's file chooser, whose answer the activity
 * hands back through onActivityResult, and the orientation changes for the page's videos.
 */
public class SlugWebChromeClient extends WebChromeClient {
    private static final String TAG = "SlugWebChromeClient";
    /**
     * Request code that onActivityResult checks, so results of the activity's other requests are
     * ignored.
     */
    private static final int FILE_CHOOSER = 111;
    private SlugMiniProgramActivity ctx;
    private VideoManager videoManager;
    private ValueCallback<Uri[]> filePathCallback;

    public SlugWebChromeClient(SlugMiniProgramActivity ctx, SlugWebView webView, SlugWebViewFragment fragment) {
        try {
            this.ctx = ctx;
            // If getVideManager throws, videoManager stays null, and onOrientationChanged then
            // does nothing.
            this.videoManager = VideoManager.getVideManager(ctx);
        } catch (Exception error) {
            SlugLog.e(TAG, error);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        try {
            this.filePathCallback = filePathCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            ctx.startActivityForResult(Intent.createChooser(intent, "Choose files"), FILE_CHOOSER);
        } catch (Exception error) {
            SlugLog.e(TAG, error);
        }
        // Returning true tells the web view that this client will answer filePathCallback itself.
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            // A null callback means no chooser is pending, or the pending one was already
            // answered.
            if (requestCode != FILE_CHOOSER || filePathCallback == null) {
                return;
            }
            Uri result = null;
            if (intent != null && resultCode == Activity.RESULT_OK) {
                result = intent.getData();
            }
            // A cancelled pick or a missing intent gives null, which tells the page nothing was
            // chosen. Otherwise the page gets a one-element array.
            filePathCallback.onReceiveValue(result == null ? null : new Uri[]{result});
            // Cleared so that a later result with the same request code is not delivered a second
            // time.
            filePathCallback = null;
        } catch (Exception error) {
            SlugLog.e(TAG, error);
        }
    }

    public void onOrientationChanged(int rotation) {
        try {
            if (videoManager != null) {
                videoManager.orienChanged(rotation);
            }
        } catch (Exception error) {
            SlugLog.e(TAG, error);
        }
    }
}

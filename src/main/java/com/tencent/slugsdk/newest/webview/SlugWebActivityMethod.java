/*
 * Static hooks that a hosting activity forwards its lifecycle callbacks to, so it can show a
 * single web page in full screen. onCreateMethod reads the URL, builds a SlugLayout holding the
 * web view, a loading view and a back button, loads the page, arms a 60-second timeout dialog and
 * may start an orientation listener. The other hooks pass results, permission callbacks, context
 * menus, back presses and configuration changes to the objects kept in static fields. Because all
 * state is static, each new onCreateMethod call overwrites the previous screen's references, and
 * onDestroyMethod detaches the views and drops the references again.
 */
package com.tencent.slugsdk.newest.webview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tencent.slugsdk.shortvideo.ShortVideoView;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugNotchScreen;
import com.tencent.slugsdk.util.SlugReport;
import com.tencent.slugsdk.util.SlugUtil;

public class SlugWebActivityMethod {
    private static final String TAG = "SlugWebActivityMethod";

    private static final String KEY_URL = "url";
    private static final String KEY_INGAMEORIENT = "ingameorient";

    /**
     * Shared by all the static hooks; set in onCreateMethod and mostly cleared in onDestroyMethod.
     */
    private static Activity webViewActivity;
    private static SlugWebChromeClient chromeClient;
    private static SlugLayout layout;
    private static SlugWebView webView;
    private static BackButton backButton;
    private static boolean notchScreen;
    private static OrientationEventListener orientationListener;
    private static Handler handler;
    /**
     * Milliseconds, so the timeout dialog is posted 60 s after onCreateMethod.
     */
    private static final int TIMEOUT = 60000;
    /**
     * Kept so onSaveInstanceStateMethod can store it and a recreated activity can load the same
     * page.
     */
    private static String homePage;

    public static void onCreateMethod(Intent intent, Activity activity, Bundle savedInstanceState) {
        try {
            webViewActivity = activity;
            homePage = intent.getStringExtra(KEY_URL);
            // The saved state is read only when the intent has no URL. If both are missing,
            // homePage stays null, trim throws, and the outer catch reports the error and finishes
            // the activity.
            if (homePage == null && savedInstanceState != null) {
                homePage = savedInstanceState.getString(KEY_URL);
            }  //page reload
            // The check ignores leading whitespace and case, so " FILE:/a" also counts as a file
            // URL and is rejected before any view is built.
            if (homePage.trim().toLowerCase().startsWith("file:")) {
                SlugLog.e(TAG, "不支持file协议，url:" + homePage);
                SlugReport.reportInNewThread("不支持file协议 url:" + homePage);
                activity.finish();
                return;
            }
            SlugLog.i(TAG, "homePage:" + homePage);

            // The layout is created first because the web view takes its background color and
            // every child is added to it.
            layout = new SlugLayout(activity);

            notchScreen = SlugNotchScreen.isNotchScreen(activity.getApplicationContext());
            webView = new SlugWebView(activity);
            webView.setBackgroundColor(layout.getBackgroundColor());
            // The web view is added before the loading view and the back button, so those later
            // children draw above it.
            layout.addViewForLayoutParams(webView);

            LoadingView loadingView = new LoadingView(activity);
            loadingView.addViewToGroup(layout);
            LoadingView.start();

            backButton = new BackButton(activity, new BackButton.Callback() {
                @Override
                public void onClick(View v) {
                    try {
                        SlugLog.i(TAG, "start BackButton onClick");
                        // If the web view is gone or has no history, the back action closes the
                        // activity; otherwise it broadcasts "onBackPressed" and then goes back one
                        // page.
                        if (null == webView || !webView.canGoBack()) {
                            SlugLog.i(TAG, "webView close");
                            activity.finish();
                            return;
                        }
                        SlugLog.i(TAG, "webView go back");
                        SlugUtil.sendLocalBroadcast("onBackPressed", activity);
                        webView.goBack();
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            });
            backButton.addViewToGroup(layout);

            // Called only after all three children are attached to the layout.
            layout.setLayoutToContentView();

            try {
                // Keeps the screen on while this activity's window is visible; a failure is only
                // logged.
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } catch (Exception e) {
                SlugLog.e(TAG, e.getMessage());
            }

            // The chrome client gets the layout and the notch height, and it receives the
            // orientation changes from the listener below.
            chromeClient = new SlugWebChromeClient(activity, layout, SlugNotchScreen.getNotchHeight(activity.getApplicationContext()));
            webView.setWebChromeClient(chromeClient);
            webView.setWebViewClient(new SlugWebViewClient(activity));
            webView.loadUrl(homePage);

            // A no-argument Handler binds to the calling thread's looper, which is the main thread
            // when this runs from onCreate.
            handler = new Handler();
            Runnable firstOpenRunnable = new Runnable() {
                @Override
                public void run() {
                    LoadingView.showErrorDialog("加载超时");
                }
            };
            // The only removal of this runnable here is removeHandler in onDestroyMethod.
            handler.postDelayed(firstOpenRunnable, TIMEOUT);

            // Started last so chromeClient is already set when its callbacks arrive.
            intiOrientationListener();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            // Any failure during setup is reported with the URL and closes the activity.
            SlugReport.reportInNewThread("acvitivy onCreate error ,message: " + e.getMessage() + ";url: " + homePage);
            activity.finish();
        }
    }

    /**
     * Saves the URL so onCreateMethod can recover it when the intent no longer carries it.
     */
    public static void onSaveInstanceStateMethod(Bundle outState) {
        if (outState == null) {
            return;
        }
        try {
            SlugLog.d(TAG, "onSaveInstanceStateMethod start");
            outState.putString(KEY_URL, homePage);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    //处理横竖屏切换
    private static void intiOrientationListener() {
        try {
            if (webViewActivity == null) {
                SlugLog.e(TAG, "intiOrientationListener ERROR: webViewActivity " + webViewActivity);
                return;
            }
            // A listener is installed only when the activity asked for SCREEN_ORIENTATION_SENSOR;
            // any other requested orientation returns without one.
            int currentOrientation = webViewActivity.getRequestedOrientation();
            if (currentOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
                return;
            }
            orientationListener = new OrientationEventListener(webViewActivity.getApplicationContext()) {
                // Remembers the last reported state, so portrait is reported once per return from
                // landscape.
                private boolean enterLandscape = false;

                @Override
                public void onOrientationChanged(int rotation) {
                    // A negative value means ORIENTATION_UNKNOWN, for example when the device lies
                    // flat.
                    if (rotation < 0) {
                        return;
                    }

                    // Portrait bands lie within 10 degrees of 0 or 180, bounds excluded: 355 and
                    // 185 count, 350 does not.
                    if ((rotation > 350 || rotation < 10) || (rotation > 170 && rotation < 190)) {
                        if (enterLandscape) {
                            enterLandscape = false;
                            SlugLog.d("orienChanged1", "test");
                            if (null != chromeClient) {
                                chromeClient.onOrientationChanged(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            }
                        }
                        return;
                    }

                    // Landscape bands lie within 10 degrees of 90 or 270. Every reading in them is
                    // reported, so readings of 85 and 88 cause two calls. Angles outside all
                    // bands, such as 45, change nothing.
                    if ((rotation > 80 && rotation < 100) || (rotation > 260 && rotation < 280)) {
                        enterLandscape = true;
                        if (null != chromeClient) {
                            chromeClient.onOrientationChanged(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                        return;
                    }

                }
            };
            // Enabled only when the device has a sensor that can report orientation.
            if (orientationListener.canDetectOrientation()) {
                orientationListener.enable();
            } else {
                orientationListener.disable();
            }

        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    private static void removeHandler(Handler handler) {
        try {
            if (null == handler) {
                return;
            }
            // A null token removes every pending runnable and message on this handler.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Does nothing before onCreateMethod sets chromeClient or after onDestroyMethod clears it.
     */
    public static void onActivityResultMethod(int requestCode, int resultCode, Intent data) {
        try {
            if (chromeClient != null) {
                chromeClient.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

    }

    public static void onCreateContextMenuMethod(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        try {
            if (webView != null) {
                webView.onCreateContextMenu(menu, view, menuInfo);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public static void onRequestPermissionsResultMethod(int requestCode, String[] permissions, int[] grantResults) {

        try {
            if (webView != null) {
                webView.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Acts only on notched screens: it re-applies params built for the new orientation to the web
     * view.
     */
    public static void onConfigurationChangedMethod(Configuration newConfig) {
        try {
            if (!notchScreen) {
                return;
            }
            if (webView == null || layout == null) {
                return;
            }
            webView.setLayoutParams(layout.getLayoutParams());
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public static void finishMethod() {

    }

    /**
     * Routes the system back key through the back button, so it follows the same go-back-or-close
     * rule as a tap.
     */
    public static void onBackPressedMethod() {
        try {
            if (backButton != null) {
                backButton.performClick();
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public static void onStopMethod() {
        try {
            // Pauses the static short-video view, if one exists, while the activity is stopped.
            if (ShortVideoView.shortVideoView != null) {
                ShortVideoView.shortVideoView.sVideoPaused();
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

    }

    public static void onRestartMethod() {
        try {
            if (ShortVideoView.shortVideoView != null) {
                // Resumes that same short-video view when the activity returns from being stopped.
                ShortVideoView.shortVideoView.sVideoStart();
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Order of teardown: the loading view, then the back button, the orientation listener and the
     * web view, then the pending handler callbacks, and last the remaining static references.
     */
    public static void onDestroyMethod() {
        try {
            LoadingView.destroy();

            // backButton is cleared only when it was still attached to a parent.
            if (backButton != null && backButton.getParent() != null) {
                ((ViewGroup) backButton.getParent()).removeView(backButton);
                backButton = null;
            }
            if (webView != null) {
                try {

                    if (orientationListener != null && orientationListener.canDetectOrientation()) {
                        orientationListener.disable();
                    }
                    orientationListener = null;
                    // The web view is taken out of its parent before destroy, so no detached
                    // parent keeps a destroyed view.
                    if (webView.getParent() != null) {
                        ((ViewGroup) webView.getParent()).removeView(webView);
                    }
                    webView.destroy();
                    webView = null;
                } catch (Exception e) {
                    SlugLog.e(TAG, e);
                }
            }

            if (handler != null) {
                removeHandler(handler);
            }
            // Also drops the back button class's own pending callbacks.
            if (BackButton.backButtonHandler != null) {
                removeHandler(BackButton.backButtonHandler);
            }

            webViewActivity = null;
            chromeClient = null;
            layout = null;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Returns the current static web view, which is null before onCreateMethod or after
     * onDestroyMethod.
     */
    public static SlugWebView getWebView() {
        try {
            SlugLog.i(TAG, "start getWebView");
            return webView;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return webView;
    }

}

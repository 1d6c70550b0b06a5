/*
 * Hosts a web page inside an activity that forwards its lifecycle callbacks to these static
 * methods. onCreateMethod must run first: it builds the layout, web view, loading view and back
 * button, then loads the url and starts a sixty-second timeout. Those objects live in static
 * fields, so every later callback reads the ones that call set up and checks them for null first.
 * Back presses go through the back button, which first steps back through web history.
 * onDestroyMethod tears the view down and clears pending handler work.
 */
package com.tencent.slugsdk.stable.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;

import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugNotchScreen;
import com.tencent.slugsdk.util.SlugReport;
import com.tencent.slugsdk.util.SlugUtil;

public class SlugWebActivityMethod {

    private static final String TAG = "SlugWebActivityMethod";
    /**
     * The same key reads the url from the launching intent and stores it in, and reads it back
     * from, the saved-state bundle.
     */
    private static final String KEY_URL = "url";
    private static final String KEY_INGAMEORIENT = "ingameorient";
    private static final int TIMEOUT = 60000; // 超时时间60秒，单位毫秒

    /**
     * These fields are static, so they hold one web page at a time; a second onCreateMethod call
     * overwrites the first page's objects.
     */
    private static BackButton backButton;
    private static SlugWebView webView;
    private static Activity webViewActivity;
    private static Context webViewContext;
    private static SlugWebChromeClient chromeClient;
    private static OrientationEventListener orientationListener;
    private static Handler handler;
    private static boolean notchScreen;
    private static String homePage;
    private static SlugLayout layout;

    public SlugWebActivityMethod() {
    }

    /**
     * Any exception in setup, including a null url, is caught below, logged, reported with the
     * url, and ends the activity.
     */
    public static void onCreateMethod(Intent intent, Activity activity, Context context, Bundle savedInstanceState) {
        try {
            webViewActivity = activity;
            webViewContext = context;
            homePage = intent.getStringExtra(KEY_URL);
            // The saved bundle is read only when the intent has no url, so after the activity is
            // recreated the page saved by onSaveInstanceStateMethod is restored.
            if (homePage == null && savedInstanceState != null) {
                homePage = savedInstanceState.getString(KEY_URL);
            }

            if (homePage.trim().toLowerCase().startsWith("file:")) {
                SlugLog.e(TAG, "不支持file协议，url:" + homePage);
                SlugReport.reportInNewThread("不支持file协议 url:" + homePage);
                activity.finish();
                return;
            }
            SlugLog.i(TAG, "homePage:" + homePage);

            layout = new SlugLayout(activity);
            notchScreen = SlugNotchScreen.isNotchScreen(context);

            webView = new SlugWebView(activity);
            webView.setBackgroundColor(layout.getBackgroundColor());
            layout.addViewForLayoutParams(webView);
            LoadingView loadingView = new LoadingView(activity);
            loadingView.addViewToGroup(layout);
            LoadingView.start();

            // The callback checks web history first, so a page three links deep takes three clicks
            // before the activity closes.
            backButton = new BackButton(
                    context, new BackButton.Callback() {
                @Override
                public void onClick(View view) {
                    try {
                        SlugLog.i(TAG, "start BackButton onClick");
                        if (webView != null && webView.canGoBack()) {
                            SlugLog.i(TAG, "webView go back");
                            // The local broadcast goes out before goBack, so listeners hear about
                            // the back step before the page changes.
                            SlugUtil.sendLocalBroadcast("onBackPressed", activity);
                            webView.goBack();
                        } else {
                            SlugLog.i(TAG, "webView close");
                            activity.finish();
                        }
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            });
            backButton.addViewToGroup(layout);
            layout.setLayoutToContentView();

            // The keep-screen-on flag has its own try, so a failure there is only logged and setup
            // carries on.
            try {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } catch (Exception e) {
                SlugLog.e(TAG, e.getMessage());
            }
            chromeClient = new SlugWebChromeClient(activity, layout, SlugNotchScreen.getNotchHeight(context));

            webView.setWebChromeClient(chromeClient);
            webView.setWebViewClient(new SlugWebViewClient(activity));
            webView.loadUrl(homePage);

            // 添加一个超时异常，提示
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LoadingView.showErrorDialog("加载超时");
                }
            }, TIMEOUT);

            // This runs last because the listener calls into chromeClient, which is created above.
            intiOrientationListener();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            SlugReport.reportInNewThread("acvitivy onCreate error ,message: " + e.getMessage() + ";url: " + homePage);
            activity.finish();
        }
    }

    /**
     * Saving homePage lets onCreateMethod recover the url if the recreating intent has none.
     */
    public static void onSaveInstanceStateMethod(Bundle bundle) {
        try {
            if (bundle != null) {
                SlugLog.d(TAG, "onSaveInstanceStateMethod start");
                bundle.putString(KEY_URL, homePage);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    private static void intiOrientationListener() {
        try {
            if (webViewActivity != null && webViewContext != null) {
                // Rotation is tracked only when the activity asks for sensor orientation; with any
                // other mode no listener is made.
                if (webViewActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
                    orientationListener = new OrientationEventListener(webViewContext) {
                        // 当前是否为横屏状态
                        private boolean enterLandscape = false;

                        @Override
                        public void onOrientationChanged(int orientation) {
                            // A negative value is the unknown reading the listener reports when
                            // the device lies flat, so it is ignored.
                            if (orientation < 0) {
                                return;
                            }
                            // Portrait is within 10 degrees of 0 or 180, and it is reported only
                            // when leaving landscape. For example, 90 reports landscape, then 45
                            // does nothing, then 5 reports portrait once.
                            if (orientation > 350 || orientation < 10 || (orientation > 170 && orientation < 190)) {
                                if (enterLandscape) {
                                    enterLandscape = false;
                                    SlugLog.d("orienChanged1", "test");
                                    chromeClient.onOrientationChanged(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                }
                            } else {
                                // Landscape is within 10 degrees of 90 or 270, and it is reported
                                // on every reading in those bands, so chromeClient can get it many
                                // times in a row. Readings between the bands change nothing.
                                if ((orientation > 80 && orientation < 100) || (orientation > 260 && orientation < 280)) {
                                    enterLandscape = true;
                                    chromeClient.onOrientationChanged(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                }
                            }
                        }
                    };

                    // Enabling only when the sensor can report orientation matches the same check
                    // made before disabling in onDestroyMethod.
                    if (orientationListener.canDetectOrientation()) {
                        orientationListener.enable();
                    } else {
                        orientationListener.disable();
                    }
                }
            } else {
                SlugLog.e(TAG, "intiOrientationListener ERROR: webViewActivity " + webViewActivity + ";webViewContext " + webViewContext);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public static void finishMethod() {

    }

    /**
     * Results go to the chrome client, which receives the results of activities started from the
     * page.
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

    public static void onCreateContextMenuMethod(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        try {
            if (webView != null) {
                webView.onCreateContextMenu(menu, v, menuInfo);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public static void onRequestPermissionsResultMethod(int requestCode,
                                                        String[] permissions,
                                                        int[] grantResults) {
        try {
            if (webView != null) {
                webView.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Only notch screens re-apply the layout's params to the web view on a configuration change;
     * on other screens nothing happens.
     */
    public static void onConfigurationChangedMethod(Configuration newConfig) {
        try {
            if (notchScreen) {
                if (webView != null && layout != null) {
                    webView.setLayoutParams(layout.getLayoutParams());
                }
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * The system back key follows the same path as the on-screen back button.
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

    }

    public static void onRestartMethod() {

    }

    /**
     * Clearing both handlers stops the load timeout and the back button's delayed work from
     * running after the activity is gone.
     */
    public static void onDestroyMethod() {
        try {
            LoadingView.destroy();
            if (webView != null) {
                try {
                    if (orientationListener != null) {
                        if (orientationListener.canDetectOrientation()) {
                            orientationListener.disable();
                        }
                    }
                    webView.destroy();
                } catch (Exception e) {
                    SlugLog.e(TAG, e);
                }
            }
            if (handler != null) {
                removeHandler(handler);
            }
            // BackButton's handler is a static field on that class, so it is cleared here rather
            // than through an instance.
            if (BackButton.backButtonHandler != null) {
                removeHandler(BackButton.backButtonHandler);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Returns null before onCreateMethod runs or if setup failed before the web view was made.
     */
    public static SlugWebView getWebView() {
        try {
            SlugLog.i(TAG, "start getWebView");

            return webView;
        } catch (Exception e) {
            SlugLog.e(TAG, e);

            return webView;
        }
    }

    private static void removeHandler(Handler handler) {
        try {
            if (handler != null) {
                // A null token removes every pending callback and message on this handler.
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

}

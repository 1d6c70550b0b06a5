/*
 * Hosts a web page in an Activity and forwards each lifecycle, result, permission, menu and
 * configuration callback to one of two static SlugWebActivityMethod delegate classes, chosen by
 * the shared static newVersion flag. onCreate reads the url from the intent or saved state, copies
 * in-game launch extras into the SlugConfig singleton, applies orientation, then hands off to the
 * delegate. isNewVersion creates and initializes SlugConfig once per instance and refreshes
 * newVersion from it. Several callbacks call it first, while onBackPressed, finish, onStop,
 * onRestart and onDestroy use newVersion as last set. On destroy the game is notified either by a
 * Unity message or by starting a configured activity.
 */
package com.tencent.slugsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.webkit.WebView;

import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.minprogram.MinProgramConfig;
import com.tencent.slugsdk.newest.webview.SlugWebActivityMethod;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;

import java.lang.ref.WeakReference;

/**
 * slug一个通用的webview界面
 */
public class SlugWebActivity extends Activity {

    private static final String TAG = "SlugWebActivity";

    /**
     * Per-instance guard so SlugConfig is built only on the first isNewVersion call in this
     * Activity object; a recreated activity starts false again and rebuilds it.
     */
    private boolean initedConfig = false;
    /**
     * Static, so it is shared by every instance in the process and survives recreation; it starts
     * true, so the new delegate is used if isNewVersion fails before assigning it.
     */
    public static boolean newVersion = true;
    /**
     * Overwritten on each onCreate with the newest instance; being weak, it does not keep a
     * destroyed activity in memory.
     */
    public static WeakReference<Activity> weakReference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            SlugConfig.isTest = SlugUtil.sdkInDebug();
            SlugWebActivity.weakReference = new WeakReference<>(this);
            SlugLog.i(TAG, "onCreate fn");

            Intent intent = getIntent();
            if (intent == null) {
                SlugLog.e(TAG, "onCreate: intent is null");
                // The finish override also runs here, so the delegate's finishMethod is called
                // even though its onCreateMethod never ran.
                finish();
                return;
            }

            String url = intent.getStringExtra("url");
            // Falls back to a "url" entry in the saved state when the relaunch intent carries
            // none.
            if (url == null && savedInstanceState != null) {
                url = savedInstanceState.getString("url");
            }
            //url为空直接return
            if (SlugUtil.strIsEmpty(url)) {
                SlugLog.e(TAG, "url is null");
                finish();
                return;
            }
            try {
                // This is the first call in this instance that runs SlugConfig.newSlugConfig, so
                // it comes before SlugConfig.getInstance below.
                newVersion = this.isNewVersion();
            } catch (Exception e) {
                SlugLog.e(TAG, e.getMessage());
            }

            boolean openInGame = intent.getBooleanExtra("openIngame", false);
            // 网页横竖屏参数从网页url中提取
            Uri uri = Uri.parse(url);
            // For example, a url ending in "?ingameorient=2" yields "2"; the value is null when
            // the parameter is absent.
            String ingameorient = uri.getQueryParameter("ingameorient");
            SlugConfig slugConfig = SlugConfig.getInstance();
            // Launch parameters are copied into the config only when the caller set the openIngame
            // extra to true.
            if (openInGame) {

                if (slugConfig != null) {
                    MinProgramConfig.openPageInitParams = intent.getStringExtra("openPageInitParams");
                    MinProgramConfig.msdkLoginInfo = intent.getStringExtra("msdkLoginInfo");
                    slugConfig.setQqAppId(intent.getStringExtra("qqAppid"));
                    slugConfig.setWxAppId(intent.getStringExtra("wxAppid"));
                    slugConfig.setInitedService(intent.getBooleanExtra("initedService", false));
                    slugConfig.setOpenId(intent.getStringExtra("openid"));
                    slugConfig.setLoginPlatformType(intent.getIntExtra("platform", 0));

                    if (SlugUtil.strNotEmpty(ingameorient)) {
                        // A non-numeric value makes parseInt throw; the outer catch then logs and
                        // finishes the activity.
                        int intIngameOrient = Integer.parseInt(ingameorient);
                        slugConfig.setDefaultOrientation(intIngameOrient);
                    } else {
                        // Without the extra the orientation value defaults to 3.
                        int supportedOrientations = intent.getIntExtra("supportedOrientations", 3);
                        slugConfig.setDefaultOrientation(supportedOrientations);
                    }

                    //自定义跳转支持
                    String className = intent.getStringExtra("className");
                    Boolean finishShouldSendMsgToGame = intent.getBooleanExtra("finishShouldSendMsgToGame", false);
                    // The flag is stored only together with a non-empty class name; otherwise the
                    // config keeps its previous values for both.
                    if (SlugUtil.strNotEmpty(className)) {
                        slugConfig.setJumpClassName(className);
                        slugConfig.setFinishShouldSendMsgToGame(finishShouldSendMsgToGame);
                    }
                    String unityGameObjectName = intent.getStringExtra("unityGameObjectName");
                    String unityMethodName = intent.getStringExtra("unityMethodName");
                    // Both names must be non-empty; onDestroy uses the same pair test to decide
                    // whether to send a Unity message.
                    if (SlugUtil.strNotEmpty(unityGameObjectName) && SlugUtil.strNotEmpty(unityMethodName)) {
                        slugConfig.setUnityGameObjectName(unityGameObjectName);
                        slugConfig.setUnityMethodName(unityMethodName);
                    }

                    // 修改webview控件背景色
                    try {
                        String backgroundColor = intent.getStringExtra("webviewBackground");
                        if (SlugUtil.strNotEmpty(backgroundColor)) {
                            SlugLog.i(TAG, "webviewBackground:" + backgroundColor);
                            // A bad colour string throws inside this inner try, so it is only
                            // logged and onCreate continues with whatever colour the config
                            // already had.
                            slugConfig.setBackgroundColor(SlugUtil.HextoColor(backgroundColor));
                        } else {
                            SlugLog.i(TAG, "use default webviewBackground");
                            slugConfig.setBackgroundColor(slugConfig.getDefaultBackgroundColor());
                        }
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                } else {
                    SlugLog.e(TAG, "SlugConfig.getInstance error");
                }

                // The platform accepts setDataDirectorySuffix only before the first WebView in the
                // process is created, so this runs ahead of the delegate's onCreateMethod.
                setWebviewDataDirectory();
            }
            if (slugConfig != null) {
                // Runs whenever a config exists, whether or not the page was opened in game; the
                // raw query string, possibly null, is passed through.
                SlugUtil.changeOrientation(ingameorient, this);
            }

            if (newVersion) {
                SlugWebActivityMethod.onCreateMethod(intent, this, savedInstanceState);
            } else {
                com.tencent.slugsdk.stable.webview.SlugWebActivityMethod.onCreateMethod(intent, this, this, savedInstanceState);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, "onCreate:" + e.getMessage());
            finish();
        }
    }

    private void setWebviewDataDirectory() {
        try {
            // Application.getProcessName and WebView.setDataDirectorySuffix both need API 28 (P),
            // hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String processName = "";
                try {
                    processName = Application.getProcessName();
                } catch (Exception e) {
                    SlugLog.e(TAG, e.getMessage());
                }

                // If getProcessName failed, processName stays "" and contains is false, so no
                // suffix is set and the default WebView data directory is used.
                if (processName.contains("slugsdk_ingame_webview")) {
                    try {
                        WebView.setDataDirectorySuffix("slugsdk_ingame_webview");
                        SlugLog.i(TAG, "setDataDirectorySuffix");
                    } catch (Exception e) {
                        SlugLog.e(TAG, e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            SlugLog.i(TAG, "onSaveInstanceState fn");
            // super.onSaveInstanceState and the delegate run only when the platform passes a
            // bundle.
            if (outState != null) {
                super.onSaveInstanceState(outState);

                try {
                    newVersion = this.isNewVersion();
                } catch (Exception e) {
                    SlugLog.e(TAG, e.getMessage());
                }

                if (newVersion) {
                    SlugWebActivityMethod.onSaveInstanceStateMethod(outState);
                } else {
                    com.tencent.slugsdk.stable.webview.SlugWebActivityMethod.onSaveInstanceStateMethod(outState);
                }

            } else {
                SlugLog.e(TAG, "onSaveInstanceState error savedInstanceState is null");
            }
        } catch (Exception e) {
            SlugLog.e(TAG, "onSaveInstanceState error " + e.getMessage());
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            SlugLog.i(TAG, "onActivityResult fn");
            try {
                // isNewVersion is consulted before each dispatch so the choice of delegate
                // reflects the config even if onCreate did not reach it.
                newVersion = this.isNewVersion();
            } catch (Exception e) {
                SlugLog.e(TAG, e.getMessage());
            }

            if (newVersion) {
                SlugWebActivityMethod.onActivityResultMethod(requestCode, resultCode, data);
            } else {
                com.tencent.slugsdk.stable.webview.SlugWebActivityMethod.onActivityResultMethod(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, "onActivityResult error " + e.getMessage());
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // super runs outside the try, so an exception from the platform method is not swallowed
        // here.
        super.onCreateContextMenu(menu, v, menuInfo);

        try {
            SlugLog.i(TAG, "onCreateContextMenu fn");
            try {
                newVersion = this.isNewVersion();
            } catch (Exception e) {
                SlugLog.e(TAG, e.getMessage());
            }

            if (newVersion) {
                SlugWebActivityMethod.onCreateContextMenuMethod(menu, v, menuInfo);
            } else {
                com.tencent.slugsdk.stable.webview.SlugWebActivityMethod.onCreateContextMenuMethod(menu, v, menuInfo);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, "onCreateContextMenu error " + e.getMessage());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        try {
            SlugLog.i(TAG, "onRequestPermissionsResult fn");
            try {
                newVersion = this.isNewVersion();
            } catch (Exception e) {
                SlugLog.e(TAG, e.getMessage());
            }

            if (newVersion) {
                SlugWebActivityMethod.onRequestPermissionsResultMethod(requestCode, permissions, grantResults);
            } else {
                com.tencent.slugsdk.stable.webview.SlugWebActivityMethod.onRequestPermissionsResultMethod(requestCode, permissions, grantResults);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, "onRequestPermissionsResult error " + e.getMessage());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // As with the context menu, super runs first and outside the try.
        super.onConfigurationChanged(newConfig);
        try {
            SlugLog.i(TAG, "onConfigurationChanged fn");
            try {
                newVersion = this.isNewVersion();
            } catch (Exception e) {
                SlugLog.e(TAG, e.getMessage());
            }

            if (newVersion) {
                SlugWebActivityMethod.onConfigurationChangedMethod(newConfig);
            } else {
                com.tencent.slugsdk.stable.webview.SlugWebActivityMethod.onConfigurationChangedMethod(newConfig);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, "onConfigurationChanged error " + e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        try {
            SlugLog.i(TAG, "onBackPressed fn");
            // super.onBackPressed is never called, so the activity closes on back only if the
            // delegate or a receiver of this broadcast finishes it.
            SlugUtil.sendLocalBroadcast("onBackPressed", this);
            if (newVersion) {
                SlugWebActivityMethod.onBackPressedMethod();
            } else {
                com.tencent.slugsdk.stable.webview.SlugWebActivityMethod.onBackPressedMethod();
            }
        } catch (Exception e) {
            SlugLog.e(TAG, "onBackPressed error " + e.getMessage());
        }
    }

    @Override
    public void finish() {

        // super.finish runs first, then the delegate; since newVersion is static, the delegate is
        // picked by whatever value was set last in the process.
        super.finish();
        try {
            SlugLog.i(TAG, "finish fn");
            if (newVersion) {
                SlugWebActivityMethod.finishMethod();
            } else {
                com.tencent.slugsdk.stable.webview.SlugWebActivityMethod.finishMethod();
            }
        } catch (Exception e) {
            SlugLog.e(TAG, "finish error " + e.getMessage());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            SlugLog.i(TAG, "onStop fn");
            // Each lifecycle broadcast goes out before the matching delegate method runs.
            SlugUtil.sendLocalBroadcast("onStop", this);
            if (newVersion) {
                SlugWebActivityMethod.onStopMethod();
            } else {
                com.tencent.slugsdk.stable.webview.SlugWebActivityMethod.onStopMethod();
            }
        } catch (Exception e) {
            SlugLog.e(TAG, "onStop error " + e.getMessage());
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            SlugLog.i(TAG, "onRestart fn");
            SlugUtil.sendLocalBroadcast("onRestart", this);
            if (newVersion) {
                SlugWebActivityMethod.onRestartMethod();
            } else {
                com.tencent.slugsdk.stable.webview.SlugWebActivityMethod.onRestartMethod();
            }
        } catch (Exception e) {
            SlugLog.e(TAG, "onRestart error " + e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {

        try {
            SlugLog.i(TAG, "onDestroy fn");
            SlugUtil.sendLocalBroadcast("onDestroy", this);
            if (newVersion) {
                SlugWebActivityMethod.onDestroyMethod();
            } else {
                com.tencent.slugsdk.stable.webview.SlugWebActivityMethod.onDestroyMethod();
            }

            try {
                SlugLog.i(TAG, "start sendmessage to game");
                // A null SlugConfig instance or any failure below is caught by the inner catch and
                // only logged, so the delegate teardown above and super.onDestroy still happen.
                String unityGameObjectName = SlugConfig.getInstance().getUnityGameObjectName();
                String unityMethodName = SlugConfig.getInstance().getUnityMethodName();
                String jumpClassName = SlugConfig.getInstance()
                        .getJumpClassName();
                Boolean finishShouldSendMsgToGame = SlugConfig.getInstance().getFinishShouldSendMsgToGame();
                // The Unity message takes priority; the activity-launch branch is reached only
                // when no Unity target is configured.
                if (SlugUtil.strNotEmpty(unityGameObjectName) && SlugUtil.strNotEmpty(unityMethodName)) {
                    try {
                        SlugLog.i(TAG, "start unitysendmessage close webview");
                        SlugUtil.unitySendMessage(this, unityGameObjectName, unityMethodName, "close");
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                } else if (SlugUtil.strNotEmpty(jumpClassName) && finishShouldSendMsgToGame) {
                    SlugLog.i(TAG, "FinishShouldSendMsgToGame!");
                    // Class.forName throws if the configured name does not resolve to a class;
                    // that is caught and logged, and no activity is started.
                    Intent intent = new Intent(this, Class.forName(jumpClassName));
                    intent.putExtra("routeInfo", "close");
                    startActivity(intent);
                }
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, "onDestroy error " + e.getMessage());
        }
        // super.onDestroy is called last, after the delegate and the game notification, and
        // outside both try blocks.
        super.onDestroy();
    }

    /**
     * Returns the static newVersion after making sure SlugConfig exists and has loaded its login
     * data; on any exception it returns the current value unchanged.
     */
    private boolean isNewVersion() {
        try {
            SlugLog.i(TAG, "isNewVersion fn");
            // newSlugConfig and initMsdkInfo run at most once per instance; later calls only log
            // and return the cached flag.
            if (!initedConfig) {
                SlugConfig.newSlugConfig(this);
                SlugConfig.getInstance().initMsdkInfo();

                newVersion = SlugConfig.getInstance().isNewVersionSDK();

                // Set only after the steps above succeed, so if any of them throws, the flag stays
                // false and the next call retries the whole setup.
                initedConfig = true;
                SlugLog.i(TAG, "WxAppId:" + SlugConfig.getInstance().getWxAppId());
            }
            SlugLog.i(TAG, "isNewVersion:" + newVersion);
        } catch (Exception e) {
            SlugLog.e(TAG, "activity isNewVersion error " + e.getMessage());
        }
        return newVersion;
    }

}

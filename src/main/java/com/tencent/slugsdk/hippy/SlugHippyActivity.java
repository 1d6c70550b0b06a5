/*
 * Hosts a full-screen Hippy page. onCreate reads launch settings from the Intent, sets window
 * flags and screen orientation, then creates a Hippy engine. The vendor bundle and, once the
 * engine reports success asynchronously, the page bundle are each taken from a remote URL, a
 * downloaded cache file or a packaged asset. The loaded root view becomes the content view only
 * inside that engine callback, so nothing is shown until it succeeds. onDestroy tears the engine
 * down, and the lifecycle overrides plus a sensor-orientation listener send named events through
 * SlugUtil.sendLocalBroadcast; most steps catch and log their own exceptions so one failure does
 * not stop the rest.
 */
package com.tencent.slugsdk.hippy;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.mtt.hippy.HippyEngine;
import com.tencent.mtt.hippy.HippyRootView;
import com.tencent.mtt.hippy.adapter.exception.HippyExceptionHandlerAdapter;
import com.tencent.mtt.hippy.common.HippyJsException;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.config.SlugConfigService;
import com.tencent.slugsdk.hippy.adapter.SlugImageLoader;
import com.tencent.slugsdk.hippy.util.SlugHippyUtil;
import com.tencent.slugsdk.util.SlugFile;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugNotchScreen;
import com.tencent.slugsdk.util.SlugUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SlugHippyActivity extends Activity {

    /**
     * Appending this gives each instance a distinct tag, so logs from two instances of the
     * activity can be told apart.
     */
    private final String TAG = "SlugHippyActivity" + this;

    /**
     * Alias of this, used inside the anonymous engine and orientation listeners where this would
     * refer to the listener itself.
     */
    private Activity activity = this;
    /**
     * Name of the WindowManager.LayoutParams field set by reflection on notch screens; looking it
     * up by name means a platform without the field only fails inside the caught block.
     */
    private final String LAYOUT_INDISPLAYCUTOUTMODE = "layoutInDisplayCutoutMode";

    // Hippy 引擎相关
    private HippyEngine mHippyEngine;
    /**
     * Root view returned by loadModule; null until the engine callback succeeds, and handed to
     * destroyModule in onDestroy.
     */
    private HippyRootView mHippyView;

    /**
     * Set only when the requested orientation is SCREEN_ORIENTATION_SENSOR; otherwise it stays
     * null and onDestroy skips it.
     */
    private OrientationEventListener orientationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Because of the outer try, any failure past the inner blocks, such as engine creation, is
        // logged and the activity stays open with no content view.
        try {
            super.onCreate(savedInstanceState);
            SlugLog.i(TAG, "start onCreate activity:" + toString() + ";time:" + System.currentTimeMillis());
            try {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } catch (Exception e) {
                SlugLog.e(TAG, e.getMessage());
            }
            try {
                SlugLog.i(TAG, "start setSystemUiVisibility");
                // Hides the navigation and status bars in sticky immersive mode, so a swipe
                // reveals them only briefly.
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }

            try {
                if(SlugNotchScreen.isNotchScreen(activity)) {
                    Window window = activity.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    Class<?> layoutParamsExCls = WindowManager.LayoutParams.class;
                    // getDeclaredField throws where the field does not exist, which lands in the
                    // catch below and leaves the window attributes unchanged.
                    Field field = layoutParamsExCls.getDeclaredField(LAYOUT_INDISPLAYCUTOUTMODE);

                    int defaultMode = 1;
                    field.setInt(lp,defaultMode);
                    // Changing lp alone has no effect; setAttributes applies the modified
                    // attributes to the window.
                    window.setAttributes(lp);
                }
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
            Intent intent = getIntent();
            boolean openIngame = intent.getBooleanExtra("openIngame",false);
            final String loadType = intent.getStringExtra("loadType");
            final String vendorUrl = intent.getStringExtra("vendorUrl");
            final String indexUrl = intent.getStringExtra("indexUrl");
            // Defaults to 0 when the extra is absent, which the switch below maps to sensor
            // landscape.
            int supportedOrientations = intent.getIntExtra("supportedOrientations",0);
            final String qqAppId = intent.getStringExtra("qqAppid");
            final String wxAppId = intent.getStringExtra("wxAppid");

            final String webviewBackground = intent.getStringExtra("webviewBackground");

            final String mapParamsStr = intent.getStringExtra("map");

            SlugLog.i(TAG, "loadType: " + loadType + "; vendorUrl:" + vendorUrl
                    + ";indexUrl:" + indexUrl + ";qqAppid" + qqAppId + ";wxAppid:" + wxAppId
                    + ";webviewBackground:" + webviewBackground + ";mapParams:" + mapParamsStr);

            try {
                SlugLog.i(TAG, "start init slugconfig, supportedOrientations:" + supportedOrientations);
                // Must run before getInstance so the singleton exists for this context.
                SlugConfig.newSlugConfig(this);
                SlugConfig slugConfig = SlugConfig.getInstance();
                // When launched in-game, the Intent values are written into the config, including
                // the orientation, so a later launch without openIngame reuses that stored
                // orientation via getDefaultOrientation.
                if(openIngame){
                    slugConfig.setQqAppId(qqAppId);
                    slugConfig.setWxAppId(wxAppId);
                    slugConfig.setOpenId(intent.getStringExtra("openid"));
                    slugConfig.setLoginPlatformType(intent.getIntExtra("platform",0));
                    slugConfig.setDefaultOrientation(supportedOrientations);
                } else {
                    supportedOrientations = slugConfig.getDefaultOrientation();
                    SlugLog.i(TAG, "default supportedOrientations:" + supportedOrientations);
                }
                SlugLog.i(TAG, "setRequestedOrientation:" + supportedOrientations);
                // Mapping: 2 gives sensor portrait, 3 gives free sensor rotation, and 0, 1 or any
                // other value gives sensor landscape.
                switch (supportedOrientations) {
                    case 2:
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                        break;
                    case 3:
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        break;
                    default:
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
                // Must follow setRequestedOrientation, because the listener is only installed when
                // the requested orientation is SCREEN_ORIENTATION_SENSOR, which is case 3.
                intiOrientationListener();
            } catch (Exception ex) {
            	SlugLog.e(TAG, ex);
            }


            HippyEngine.EngineInitParams initParams = new HippyEngine.EngineInitParams();
            // 设置 Context
            initParams.context = getApplicationContext();

            // 配置自定义图片加载器引用。（如不需要重载，此处传空的 HippyImageLoader 实现）
            initParams.imageLoader = new SlugImageLoader(getApplicationContext());
            initParams.debugMode = false;

            initParams.enableLog = true;

            // 设置 Vendor Bundle
            if (loadType != null && vendorUrl != null) {
                if (loadType.equals("remote")) {
                    initParams.coreJSFilePath = vendorUrl;
                    initParams.coreJSAssetsPath = null;
                    SlugLog.i(TAG, "loadType remote use remote vendor file,vendorUrl:" + vendorUrl);
                } else if (loadType.equals("local")) {
                    String md5FileName = SlugFile.getMd5FileName(vendorUrl, null);
                    String filePathParent = SlugConfigService.getLocalCacheConfigPath(getApplicationContext());
                    String filePath = filePathParent + File.separator + md5FileName;
                    File file = new File(filePath);
                    // The cache path is the config cache directory joined with the hashed name,
                    // the same naming the index bundle uses below.
                    if (file.isFile() && file.exists()) {
                        initParams.coreJSFilePath = filePath;
                        initParams.coreJSAssetsPath = null;
                        SlugLog.i(TAG, "loadType local use local download vendor file, filePath:" + filePath);
                    } else {
                        initParams.coreJSFilePath = null;
                        initParams.coreJSAssetsPath = md5FileName;
                        SlugLog.i(TAG, "loadType local use local asset vendor file, md5FileName:" + md5FileName);
                    }
                }
            } else {
                initParams.coreJSFilePath = null;
                initParams.coreJSAssetsPath = "313a2f97c3bedef5bb4839c6c8baa44b_vendor.min.js";
                SlugLog.i(TAG, "loadType: " + loadType + " use asset default vendor file");
            }

            // Every engine error is only logged; none of them closes the activity or shows
            // anything to the user.
            initParams.exceptionHandler = new HippyExceptionHandlerAdapter() {
                @Override
                public void handleJsException(HippyJsException exception) {
                    SlugLog.e(TAG, "handleJsException exceptionHandler:" + exception.getMessage() + exception.getStack());
                }

                @Override
                public void handleNativeException(Exception exception, boolean isDump) {
                    SlugLog.e(TAG, "exceptionHandler:" + exception.getMessage());
                }

                @Override
                public void handleBackgroundTracing(String details) {
                    SlugLog.e(TAG, "exceptionHandler:" + details);
                }
            };
            List providers = new ArrayList<>();

            // SlugAPIProvider receives this activity so the modules it supplies can act on it.
            providers.add(new SlugAPIProvider(SlugHippyActivity.this, activity));
            initParams.providers = providers;
            mHippyEngine = HippyEngine.create(initParams);
            SlugLog.i(TAG, "start HippyEngine.create");
            // initEngine reports back through onInitialized; the page module is loaded only there,
            // after the engine has loaded the vendor bundle.
            mHippyEngine.initEngine(new HippyEngine.EngineListener() {
                @Override
                public void onInitialized(int statusCode, String msg) {
                    // 异常处理
                    try {
                        SlugLog.i(TAG, "start onInitialized");
                        // Any non-zero status skips module loading, so no content view is set and
                        // mHippyView stays null.
                        if (statusCode != 0) {
                            SlugLog.e(TAG, "hippy engine init failed code:" + statusCode + ", msg=" + msg);
                            return;
                        }
                        HippyEngine.ModuleLoadParams loadParams = new HippyEngine.ModuleLoadParams();
                        loadParams.context = activity;//Activity instance
                        // Must match the component name that the page bundle registers.
                        loadParams.componentName = "SlugSDK";//entry name

                        // Applies the same source rules as the vendor bundle, using indexUrl.
                        if (loadType != null && indexUrl != null) {
                            if (loadType.equals("remote")) {
                                loadParams.jsAssetsPath = null;
                                loadParams.jsFilePath = indexUrl;
                                SlugLog.i(TAG, "loadType remote use remote index file, indexUrl:" + indexUrl);
                            } else if (loadType.equals("local")) {
                                String md5FileName = SlugFile.getMd5FileName(indexUrl, null);
                                String filePathParent = SlugConfigService.getLocalCacheConfigPath(getApplicationContext());
                                String filePath = filePathParent + File.separator + md5FileName;
                                File file = new File(filePath);
                                if (file.isFile() && file.exists()) {
                                    loadParams.jsAssetsPath = null;
                                    loadParams.jsFilePath = filePath;
                                    SlugLog.i(TAG, "loadType local use local download index file, indexFilePath:" + filePath);
                                } else {
                                    loadParams.jsAssetsPath = md5FileName;
                                    loadParams.jsFilePath = null;
                                    SlugLog.i(TAG, "loadType local use local asset index file, md5FileName:" + md5FileName);
                                }
                            }
                        } else {
                            loadParams.jsAssetsPath = "6e44ff6f6eaf0dd99c6ff9d19d0aea01_index.min.js";
                            loadParams.jsFilePath = null;
                            SlugLog.i(TAG, "loadType: " + loadType + " use asset default index file");
                        }

                        // Starts as an empty map so jsParams has a value when no map string was
                        // passed.
                        HippyMap mapParams = new HippyMap();
                        if(!SlugUtil.strIsEmpty(mapParamsStr)){
                            mapParams = SlugHippyUtil.strToHippyMap(mapParamsStr);
                            SlugLog.i(TAG, "mapParams:" + mapParams);
                        }
                        loadParams.jsParams = mapParams; // 界面参数
                        // Pushed after the optional parse, so it is present whatever the caller
                        // sent.
                        loadParams.jsParams.pushString("msgFromNative", "Hi js developer, I come from native code!");

                        // Must come before the background and setContentView calls, which both act
                        // on this view.
                        mHippyView = mHippyEngine.loadModule(loadParams); // 加载完成后，mHippyView 一直保留，在不需要时自行释放
                        try {
                            // Background precedence: pageBackgroundColor in the map wins, then the
                            // webviewBackground extra, then white. For example, a map without that
                            // key plus an extra of "#000000" gives black.
                            if (mapParams != null && SlugUtil.strNotEmpty(mapParams.getString("pageBackgroundColor"))) {
                                mHippyView.setBackgroundColor(Color.parseColor(mapParams.getString("pageBackgroundColor")));
                                SlugLog.i(TAG, "setBackgroundColor from mapParams");
                            } else if (SlugUtil.strNotEmpty(webviewBackground)) {
                                mHippyView.setBackgroundColor(Color.parseColor(webviewBackground));
                                SlugLog.i(TAG, "setBackgroundColor from openIngame");
                            } else {
                                mHippyView.setBackgroundColor(Color.parseColor("#ffffff"));
                                SlugLog.i(TAG, "setBackgroundColor from default");
                            }
                        } catch (IllegalArgumentException e) {
                            // A colour that does not parse leaves the page without its own background.
                            SlugLog.e(TAG, e);
                        }
                        SlugLog.i(TAG, "setContentView pre，" + " time:" + System.currentTimeMillis());
                        // The page becomes visible only here, after both the engine and the module
                        // have loaded.
                        setContentView(mHippyView);
                        SlugLog.i(TAG, "setContentView，" + " time:" + System.currentTimeMillis());
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            });
            SlugLog.i(TAG, "HippyEngine.create END");
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            SlugLog.i(TAG, "start onDestroy");
            // The module view is released before the engine is destroyed; any exception here is
            // caught, so the broadcast, listener cleanup and super.onDestroy below still run.
            mHippyEngine.destroyModule(mHippyView);
            // 调用时机与 Activity(或Fragment) 的 onDestroy 一致，执行引擎销毁的回收工作
            mHippyEngine.destroyEngine();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        SlugUtil.sendLocalBroadcast("onDestroy", activity);
        // canDetectOrientation is checked because the listener was enabled only when detection was
        // available.
        if (orientationListener != null && orientationListener.canDetectOrientation()) {
            orientationListener.disable();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            SlugLog.i(TAG, "start onBackPressed");
            super.onBackPressed();
            // Sent after super.onBackPressed, which for a plain Activity finishes it.
            SlugUtil.sendLocalBroadcast("onBackPressed", activity);
        } catch (Exception e) {
        	SlugLog.e(TAG, e);
        }
    }

    /**
     * Goes straight to Activity.onBackPressed, skipping this class's override and therefore its
     * logging and onBackPressed broadcast.
     */
    public void doActivityBack() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        try {
            SlugLog.i(TAG, "start onPause");
            super.onPause();
        } catch (Exception e) {
        	SlugLog.e(TAG, e);
        }
    }

    @Override
    protected void onStop() {
        try {
            super.onStop();
            SlugLog.i(TAG, "start onStop");
            SlugUtil.sendLocalBroadcast("onStop", activity);
        } catch (Exception e) {
        	SlugLog.e(TAG, e);
        }
    }

    @Override
    protected void onRestart() {
        try {
            super.onRestart();
            SlugLog.i(TAG, "start onRestart");
            SlugUtil.sendLocalBroadcast("onRestart", activity);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Installs a listener only in free sensor mode; it turns device angles into
     * "onOrientationChanged" broadcasts, with "0" for landscape and "1" for portrait.
     */
    private void intiOrientationListener(){
        try{
            SlugLog.i(TAG, "intiOrientationListener, RequestedOrientation:" + activity.getRequestedOrientation());
            // 横竖屏监听
            if(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR){
                OrientationEventListener listener = new OrientationEventListener(activity) {
                    // Records that landscape was reported, so a return to portrait is broadcast
                    // once rather than on every sensor event.
                    private boolean enterLandscape = false;
                    /**
                     * 监视屏幕方向值
                     * 手机水平放置，屏幕左边向上，rotation为90
                     * 手机水平放置，屏幕右边向上，rotation为270
                     * rotation 接近 90 或 270 时通知横屏，离开横屏回到接近 0 或 180 时通知竖屏
                     */
                    @Override
                    public void onOrientationChanged(int rotation) {
                        // Skips negative values, which OrientationEventListener sends when the
                        // device lies flat.
                        if (rotation >= 0) {
                            // Portrait band, within 10 degrees of 0 or 180. Example: 95 sets
                            // enterLandscape and sends "0"; a following 5 sends "1" and clears the
                            // flag; further readings near 0 send nothing until landscape is seen
                            // again.
                            if ((rotation > 350 || rotation < 10) || (rotation > 170 && rotation < 190)) {
                                if(enterLandscape){
                                    enterLandscape = false;
                                    SlugLog.d("orienChanged1","test");
                                    SlugUtil.sendLocalBroadcast("onOrientationChanged", activity,"1");
                                }

                            } else if ((rotation > 80 && rotation < 100) || (rotation > 260 && rotation < 280)) {
                                // Unlike the portrait branch, this sends on every reading in the
                                // band, so "0" repeats while the device stays landscape. Readings
                                // between the bands, such as 45, send nothing.
                                enterLandscape = true;
                                SlugUtil.sendLocalBroadcast("onOrientationChanged", activity,"0");
                            }
                        }
                    }
                };

                // The listener is stored even when detection is unavailable; onDestroy's
                // canDetectOrientation check then decides whether to disable it.
                if(listener.canDetectOrientation()){
                    listener.enable();
                } else {
                    listener.disable();
                }
                orientationListener = listener;
            }
        } catch (Exception e) {
        	SlugLog.e(TAG, e);
        }
    }

    @Override
    public void finish() {
        try {
            super.finish();
            SlugLog.i(TAG, "start override finish");
            // Called after super.finish so the exit animation applies to this closing. The exit
            // animation is looked up by resource name, and 0 for the enter animation means none.
            overridePendingTransition(0, getResources().getIdentifier("slugsdk_translate_out", "anim", getPackageName()));
        } catch (Exception e) {
        	SlugLog.e(TAG, e);
        }
    }
}

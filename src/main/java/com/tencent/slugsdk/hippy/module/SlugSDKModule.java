/*
 * A Hippy native module that bridges JavaScript to the host app. It closes the page, shares to QQ
 * and WeChat through SlugShare, and answers device, network, account and notch queries through
 * promises. It also forwards messages to Unity by reflection, launches WeChat mini programs, and
 * opens new SlugHippyActivity pages. init must run with the hosting activity before any method is
 * called, because it sets every context field. Each method catches its own exceptions and logs
 * them; promise methods resolve a fallback value instead of rejecting.
 */
package com.tencent.slugsdk.hippy.module;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.hippy.SlugHippyActivity;
import com.tencent.slugsdk.util.SlugDevice;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugNetWork;
import com.tencent.slugsdk.util.SlugNotchScreen;
import com.tencent.slugsdk.util.SlugShare;
import com.tencent.slugsdk.util.SlugUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

@HippyNativeModule(name = SlugSDKModule.CLASSNAME)
public class SlugSDKModule extends HippyNativeModuleBase {

    static final String CLASSNAME = "SlugSDKModule";
    private final String TAG = "SlugSDKModule";
    /**
     * These fields are set only in init; until then the methods that use them throw inside their
     * try blocks and only log.
     */
    private Context actContext;
    private Activity activity;
    private Resources res;
    private String packName;
    /**
     * The enter-animation options are built once in init and reused by loadLocal and loadRemote
     * whenever useAnimate is true.
     */
    private ActivityOptions activityOptionsIn;

    public SlugSDKModule(HippyEngineContext context) {
        super(context);
    }

    /**
     * actContext supplies resources, the package name and the network and notch lookups, while
     * activity is finished, shared from and used to start new pages.
     */
    public void init(Context actContext, Activity activity) {
        try {
            SlugLog.i(TAG, "start init SlugSDKModule");
            this.actContext = actContext;
            this.activity = activity;
            res = actContext.getResources();
            packName = actContext.getPackageName();
            // The enter animation is looked up by name in the host package, and there is no exit
            // animation. If this throws, activityOptionsIn stays null, and loadLocal and
            // loadRemote with useAnimate then fail inside their catch blocks.
            activityOptionsIn = ActivityOptions.makeCustomAnimation(activity,
                    res.getIdentifier("slugsdk_translate_in", "anim", packName), 0);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @HippyMethod(name = "close")
    public void close() {
        try {
            SlugLog.i(TAG, "start close");
            // Finishes the activity passed to init, which is the page hosting this module.
            activity.finish();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @HippyMethod(name = "sendToQQ")
    public void sendToQQ(int scene, String title, String summary, String url, String imageUrl) {
        try {
            SlugLog.i(TAG, "start sendToQQ scene:" + scene + "; title:" + title + "; desc:" + summary + "; url:" + url + "; imgUrl:" + imageUrl);
            // The arguments are packed into JSON under the keys scene, title, desc, url and
            // imgUrl, with summary stored as desc.
            JSONObject params = new JSONObject();
            params.put("scene", scene);
            params.put("title", title);
            params.put("desc", summary);
            params.put("url", url);
            params.put("imgUrl", imageUrl);
            SlugShare.sendToQQ(params, activity);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @HippyMethod(name = "sendToWeixinWithUrl")
    public void sendToWeixinWithUrl(int scene, String title, String summary, String url, String imageUrl) {
        try {
            SlugLog.i(TAG, "start sendToWeixinWithUrl scene:" + scene + "; title:" + title + "; desc:" + summary + "; url:" + url + "; imgUrl:" + imageUrl);
            // Uses the same keys and the same summary-to-desc mapping as sendToQQ, then hands off
            // to SlugShare.sendToWeixin.
            JSONObject params = new JSONObject();
            params.put("scene", scene);
            params.put("title", title);
            params.put("desc", summary);
            params.put("url", url);
            params.put("imgUrl", imageUrl);
            SlugShare.sendToWeixin(params, activity);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @HippyMethod(name = "getNetworkType")
    public void getNetworkType(Promise promise) {
        try {
            SlugLog.i(TAG, "start getNetworkType");
            String netType = SlugNetWork.getNetworkType(actContext);
            promise.resolve(netType);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            // A failure resolves with null rather than rejecting, so callers must treat null as
            // "unknown".
            promise.resolve(null);
        }
    }

    @HippyMethod(name = "getDeviceInfo")
    public void getDeviceInfo(Promise promise) {
        try {
            SlugLog.i(TAG, "start getDeviceInfo");
            // The device info is looked up with activity, not actContext.
            String deviceInfo = SlugDevice.getDeviceInfo(activity);
            promise.resolve(deviceInfo);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            promise.resolve(null);
        }
    }

    @HippyMethod(name = "isAndroid")
    public void isAndroid(Promise promise) {
        try {
            SlugLog.i(TAG, "start isAndroid");
            // Always resolves true; the catch branch gives the same answer.
            promise.resolve(true);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            promise.resolve(true);
        }
    }

    @HippyMethod(name = "getAccountType")
    public void getAccountType(Promise promise) {
        try {
            SlugLog.i(TAG, "start getAccountType");
            int platForm = SlugConfig.getInstance().getLoginPlatformType();
            SlugLog.i(TAG, "getInstance:" + SlugConfig.getInstance());
            SlugLog.i(TAG, "platForm:" + platForm);
            // The platform type is an int, but it is sent to JavaScript as a string, for example 2
            // becomes "2".
            promise.resolve(String.valueOf(platForm));
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            promise.resolve(null);
        }
    }

    /*
     * 与unity交互 unity接收消息 通过gemeObjectName找到所在场景的某个游戏对象
     * 向他发送methodName消息通知，同时传去message字段供其发送端处理
     */
    @HippyMethod(name = "unitySendMessage")
    public void unitySendMessage(String gemeObjectName, String methodName, String message) {

        try {
            SlugLog.i(TAG, "start unitySendMessage, gameObjectName:" + gemeObjectName + "; methodName:" + methodName + ";message:" + message);
            // Only when both names are non-empty; otherwise nothing happens and the page stays
            // open.
            if (!SlugUtil.strIsEmpty(gemeObjectName) && !SlugUtil.strIsEmpty(methodName)) {
                // The page is closed before Unity is called, so it closes even if the Unity call
                // that follows fails.
                close();
                try {
                    // Reflection avoids a compile-time dependency on Unity; if the class is
                    // absent, the inner catch logs the error and the outer flow continues.
                    Class<?> unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
                    Method sendMessageMethod = unityPlayer.getDeclaredMethod("UnitySendMessage", new Class[]{String.class, String.class, String.class});
                    sendMessageMethod.setAccessible(true);
                    // UnitySendMessage is static, so invoke is given null as its target.
                    sendMessageMethod.invoke(null, gemeObjectName, methodName, message);
                } catch (Exception e) {
                    SlugLog.e(TAG, "unitySendMessage: " + e);
                }
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @HippyMethod(name = "hadInstalled")
    public void hadInstalled(String urlScheme, Promise promise) {
        try {
            SlugLog.i(TAG, "start hadInstalled urlScheme:" + urlScheme);
            boolean result = SlugUtil.checkUrlScheme(activity, urlScheme);
            promise.resolve(result);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            // Any failure in the scheme check is reported to JavaScript as false.
            promise.resolve(false);
        }
    }

    @HippyMethod(name = "openMiniProgram")
    public void openMiniProgram(String miniProgramId, String miniProgramPath) {

        try {
            SlugLog.i(TAG, "start openMiniProgram miniProgramId:" + miniProgramId + ";path:" + miniProgramPath);

            boolean hadInstalledWechat = SlugUtil.checkUrlScheme(activity, "weixin://");
            String wxAppId = SlugConfig.getInstance().getWxAppId();
            // All four conditions must hold; if any fails, the values are logged and no request is
            // sent.
            if (hadInstalledWechat && !SlugUtil.strIsEmpty(wxAppId) && !SlugUtil.strIsEmpty(miniProgramId) && !SlugUtil.strIsEmpty(miniProgramPath)) {
                IWXAPI api = WXAPIFactory.createWXAPI(activity, wxAppId);

                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = miniProgramId; // 填小程序原始id
                req.path = miniProgramPath;                  //拉起小程序页面的可带参路径

                // miniprogramType is set by reflection, and if that fails only a log line is
                // written and the request is still sent.
                Class<?> req_class = req.getClass();
                try {
                    Field miniprogramType = req_class.getDeclaredField("miniprogramType");
                    miniprogramType.set(req, 0);
                } catch (Exception e) {
                    SlugLog.e(TAG, "miniprogramType error" + e.getMessage());
                }
                api.sendReq(req);
            } else {
                SlugLog.e(TAG, "openMiniProgram failed 参数:" + hadInstalledWechat + "|" + wxAppId + "|" + miniProgramId + "|" + miniProgramPath);
            }

        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @HippyMethod(name = "isNotchScreen")
    public void isNotchScreen(Promise promise) {
        // The map and its defaults are set up outside the try, so the promise is always resolved,
        // with "0" and 0 if detection throws.
        HippyMap map = new HippyMap();
        boolean result = false;
        int notchHeight = 0;
        try {
            SlugLog.i(TAG, "start isNotchScreen");
            result = SlugNotchScreen.isNotchScreen(actContext);
            if (result) {
                // The height is only queried once a notch has been detected; otherwise it stays 0.
                notchHeight = SlugNotchScreen.getNotchHeight(actContext);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        // notchScreen is sent as the string "1" or "0", while notchHeight is sent as an int.
        map.pushString("notchScreen", result ? "1" : "0");
        map.pushInt("notchHeight", notchHeight);
        promise.resolve(map);
    }

    @HippyMethod(name = "loadLocal")
    public void loadLocal(String vendorUrl, String indexUrl, HippyMap map, boolean useAnimate) {
        try {
            // The HippyMap entries are copied into a JSONObject so the page receives JSON text.
            // For example, {a: 1} becomes "{\"a\":1}", and a null map becomes "{}".
            JSONObject mapData = new JSONObject();
            if (map != null) {
                Set<Map.Entry<String, Object>> set = map.entrySet();
                Iterator<Map.Entry<String, Object>> iterator = set.iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> entry = iterator.next();
                    mapData.put(entry.getKey(), entry.getValue());
                }
            }
            SlugLog.i(TAG, "start loadLocal vendorUrl:" + vendorUrl + ";indexUrl:" + indexUrl + "; map:" + mapData.toString() + "; useAnimate:" + useAnimate);
            if (!SlugUtil.strIsEmpty(vendorUrl) && !SlugUtil.strIsEmpty(indexUrl)) {
                Intent intent = new Intent();
                // loadType tells SlugHippyActivity whether the bundle URLs are local ("local") or
                // remote ("remote").
                intent.putExtra("loadType", "local");
                intent.putExtra("vendorUrl", vendorUrl);
                intent.putExtra("indexUrl", indexUrl);
                intent.putExtra("map", mapData.toString());
                intent.setClass(activity, SlugHippyActivity.class);
                // Passing null as the options bundle gives the default transition. With
                // useAnimate, activityOptionsIn must have been built successfully in init.
                activity.startActivity(intent, useAnimate ? activityOptionsIn.toBundle() : null);

            } else {
                SlugLog.e(TAG, "vendorUrl or indexUrl is empty");
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @HippyMethod(name = "loadRemote")
    public void loadRemote(String vendorUrl, String indexUrl, HippyMap map, boolean useAnimate) {
        try {
            // Unlike loadLocal, the map is not converted to JSON; a null map becomes an empty
            // HippyMap, and its toString text is what gets passed on.
            SlugLog.i(TAG, "start loadRemote vendorUrl:" + vendorUrl + ";indexUrl:" + indexUrl + "; map:" + map + "; useAnimate:" + useAnimate);
            if (!SlugUtil.strIsEmpty(vendorUrl) && !SlugUtil.strIsEmpty(indexUrl)) {
                if (map == null) {
                    map = new HippyMap();
                }
                Intent intent = new Intent();
                intent.putExtra("loadType", "remote");
                intent.putExtra("vendorUrl", vendorUrl);
                intent.putExtra("indexUrl", indexUrl);
                intent.putExtra("map", map.toString());
                intent.setClass(activity, SlugHippyActivity.class);
                activity.startActivity(intent, useAnimate ? activityOptionsIn.toBundle() : null);
            } else {
                SlugLog.e(TAG, "vendorUrl or indexUrl is empty");
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @HippyMethod(name = "jsErrorHandler")
    public void jsErrorHandler(String exceptionHandler) {
        try {
            // The JavaScript error is only written to the error log; nothing is sent back to the
            // page.
            SlugLog.e(TAG, "handleJsException exceptionHandler:" + exceptionHandler);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

}

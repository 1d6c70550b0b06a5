/*
 * Launches an in-game community page from a host activity, opening either a mini-program screen or
 * a web view screen. The ten-argument openIngameCommunityByUrl does the work: it checks its
 * inputs, rewrites the URL through whichever login library it finds by reflection, and reads the
 * player's open id and platform code. It then packs everything into Intent extras for the chosen
 * activity. The shorter overloads fill in null or false defaults and delegate to it.
 * initSlugSDKConfig must run first, because the open call refuses to proceed until it has set the
 * static initedService flag. One initSlugSDKConfig overload also stores bliAppKey and
 * bliAppSecret, which later opens forward as extras.
 */
package com.tencent.slugsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.slugsdk.config.SlugConfigService;
import com.tencent.slugsdk.minprogram.SlugMiniProgramActivity;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;

@SuppressWarnings({"unchecked", "rawtypes"})
public class SlugWebAdapter {

    private static final String TAG = "SlugWebAdapter";
    private static int videoPlatForm;
    private static String videoAppKey;
    private static String videoStdFrom;
    private static boolean initedVideoParams;
    // Set to true by every initSlugSDKConfig overload before SlugConfigService starts, so it stays
    // true even if initService throws.
    private static boolean initedService;
    // Written only by the five-argument initSlugSDKConfig; each later open adds both values as
    // extras when bliAppKey is non-empty.
    private static String bliAppKey;
    private static String bliAppSecret;

    /**
     * 打开页面
     *
     * @param unityActivity Activity
     * @param _url          url
     * @param supportedOrientations 支持的屏幕方向
     * @param qqAppID       QQ appid
     * @param wxAppID       微信 appid
     * @param className     类名
     * @param finishToGame  关闭页面时是否向游戏发送消息
     * @param backgroundStr webview 背景
     * @param unityGameObjectName unity GameObject 名
     * @param unityMethodName unity 方法名
     */
    public static void openIngameCommunityByUrl(final Activity unityActivity, final String _url, final int supportedOrientations,
            final String qqAppID, final String wxAppID,
            final String className, final boolean finishToGame,
            final String backgroundStr,
            final String unityGameObjectName, final String unityMethodName) {
        // Any exception in the flow is caught by the outer catch and logged, and no page opens;
        // the caller gets no result or error.
        try {
            SlugLog.i(TAG, "start openIngameCommunityByUrl, url:" + _url +
                    ";supportedOrientations:" + supportedOrientations +
                    ";qqAppid:" + qqAppID +
                    ";wxAppid:" + wxAppID +
                    ";className:" + className +
                    ";finishShouldSendMsgToGame:" + finishToGame +
                    ";webviewBackground:" + backgroundStr +
                    ";gameObjectName:" + unityGameObjectName +
                    ";methodName:" + unityMethodName);

            if (SlugUtil.strIsEmpty(_url)) {
                SlugLog.e(TAG, "url is empty");
                return;
            }
            if (SlugUtil.strIsEmpty(qqAppID)) {
                SlugLog.e(TAG, "qqAppid is empty");
                return;
            }
            if (SlugUtil.strIsEmpty(wxAppID)) {
                SlugLog.e(TAG, "wxAppid is empty");
                return;
            }

            // openId stays "" and platform stays 0 if neither login library below can be read.
            Context context = unityActivity;
            String openId = "";
            int platform = 0;

            SlugLog.i(TAG, "initedService：" + initedService);
            // This check runs after argument validation, so bad arguments are reported even before
            // initialisation.
            if (!initedService) {
                SlugLog.e(TAG, "initSlugSDKConfig should be execute first");
                return;
            }
            String url = _url.replace(":////", "://"); // 将 ":////" 规整为 "://"

            //解析url，如果url域名信息里没有"."，则表示是小程序的页面，否则打开h5的社区页面
            boolean isMiniProgram = false;
            final Uri uri = Uri.parse(url);
            if (uri.getAuthority().indexOf(".") == -1) {
                isMiniProgram = true;
            }
            // Taken from the caller's URL before any login rewrite, so it holds only the caller's
            // own query, or "" when there is none.
            String openPageInitParams = (SlugUtil.strNotEmpty(uri.getEncodedQuery()) ?
                    uri.getEncodedQuery() : "");

            String msdkUrl = null;
            // start msdk3获得玩家信息
            try {
                SlugLog.i(TAG, "start msdk WGPlatform");
                // Reflection keeps both login libraries optional. Any failure in this block falls
                // through to the second library, even after msdkUrl has already been set here.
                Method wgGetEncodeUrl = Class.forName("com.tencent.msdk.api.WGPlatform")
                        .getDeclaredMethod("WGGetEncodeUrl", String.class);
                msdkUrl = (String) wgGetEncodeUrl.invoke(null, url);

                SlugLog.i(TAG, "get msdk info v3");
                // msdk 3 获取openid和platform
                Class<?> loginRetClass = Class.forName("com.tencent.msdk.api.LoginRet");
                // WGGetLoginRecord fills this instance in place, and its public fields are read
                // afterwards.
                Object loginRet = loginRetClass.newInstance();
                Class<?> wgPlatformClass = Class.forName("com.tencent.msdk.api.WGPlatform");
                wgPlatformClass.getDeclaredMethod("WGGetLoginRecord", loginRetClass).invoke(null, loginRet);
                Field field_open_id = loginRetClass.getField("open_id");
                Field field_platform = loginRetClass.getField("platform");
                openId = (String) field_open_id.get(loginRet);
                SlugLog.i(TAG, "loginRet.open_id:" + openId);
                // Unboxing a null platform throws, which also sends control to the fallback.
                platform = (Integer) field_platform.get(loginRet);
                SlugLog.i(TAG, "loginRet.platform:" + platform);
            } catch (Exception e) {
                try {
                    SlugLog.i(TAG, "start msdk WGPlatform");
                    // The fallback library gets the encoded URL and a login record from static
                    // calls instead of filling an instance.
                    Method msdkWebViewGetEncodeUrl = Class.forName("com.tencent.gcloud.msdk.api.webview.MSDKWebView")
                            .getDeclaredMethod("getEncodeUrl", String.class);
                    msdkUrl = (String) msdkWebViewGetEncodeUrl.invoke(null, url);

                    SlugLog.i(TAG, "get msdk info v5");
                    // msdk 5 获取openid和platform
                    Object msdkLoginRet = Class.forName("com.tencent.gcloud.msdk.api.login.MSDKLogin")
                            .getDeclaredMethod("getLoginRet").invoke(null);
                    Class<?> msdkLoginRetClass = Class.forName("com.tencent.gcloud.msdk.api.login.MSDKLoginRet");
                    // These fields are read without setAccessible, so a non-public field makes get
                    // throw and the block ends in the catch below.
                    Field field_openID = msdkLoginRetClass.getDeclaredField("openID");
                    Field field_channel = msdkLoginRetClass.getDeclaredField("channel");
                    openId = (String) field_openID.get(msdkLoginRet);
                    SlugLog.i(TAG, "loginRet.openID:" + openId);
                    String channel = (String) field_channel.get(msdkLoginRet);
                    SlugLog.i(TAG, "loginRet.channel:" + channel);
                    // The comparison ignores case, so "WeChat" gives 1 and "QQ" gives 2. Any other
                    // channel leaves platform at 0.
                    if (channel != null) {
                        channel = channel.toLowerCase();
                        if (channel.equals("wechat")) {
                            platform = 1;
                        } else if (channel.equals("qq")) {
                            platform = 2;
                        } else {
                            SlugLog.i(TAG, "loginRet platform is " + channel);
                        }
                    } else {
                        SlugLog.e(TAG, "loginRet.channel is null");
                    }
                    SlugLog.i(TAG, "loginRet.platform:" + platform);
                } catch (Exception e1) {
                    // If both libraries fail, url stays as the caller gave it, openId stays "" and
                    // platform stays 0.
                    SlugLog.e(TAG, e1.getMessage());
                }
            }

            // The rewritten URL replaces the caller's URL only when a library returned one. It
            // becomes both the "url" extra and the source of msdkLoginInfo.
            if(msdkUrl == null){
                SlugLog.e(TAG, "encodeUrl is null");
            }else{
                url = msdkUrl;
            }

            // This is null when the final URL has no query. Without a rewrite it is just the
            // caller's own query.
            String msdkLoginInfo  = Uri.parse(url).getEncodedQuery(); //登录信息
            Intent intent = new Intent();
            intent.putExtra("supportedOrientations", supportedOrientations);
            intent.putExtra("qqAppid", qqAppID);
            intent.putExtra("wxAppid", wxAppID);
            intent.putExtra("className", className);
            intent.putExtra("finishShouldSendMsgToGame", finishToGame);
            intent.putExtra("webviewBackground", backgroundStr);
            intent.putExtra("unityGameObjectName", unityGameObjectName);
            intent.putExtra("unityMethodName", unityMethodName);
            // Always true at this point, because the earlier check returned otherwise.
            intent.putExtra("initedService", initedService);

            intent.putExtra("openid", openId);
            intent.putExtra("platform", platform);
            intent.putExtra("openPageInitParams", openPageInitParams);
            intent.putExtra("msdkLoginInfo", msdkLoginInfo);

            // Both branches pass the same url; only the target activity differs.
            if (isMiniProgram) {
                intent.putExtra("url", url);
                intent.setClass(context, SlugMiniProgramActivity.class);
                SlugLog.i(TAG, "use miniProgram open page");
            } else {
                intent.putExtra("url", url);
                intent.setClass(context, SlugWebActivity.class);
                SlugLog.i(TAG, "use webview open page");
            }
            intent.putExtra("openIngame", true);

            if (!TextUtils.isEmpty(bliAppKey)) {
                intent.putExtra("bliAppKey", bliAppKey);
                intent.putExtra("bliAppSecret", bliAppSecret);
                SlugLog.i(TAG, "use blibli sdk");
            }

            // overridePendingTransition below applies to the transition started here, so it has to
            // come after this call.
            unityActivity.startActivity(intent);

            //下面为了切换入场/离场动画，提供自定义动画的接口
            if (isMiniProgram) {
                // getIdentifier returns 0 for a missing anim resource, and 0 means no animation
                // for that side.
                final Resources resources = unityActivity.getResources();
                final String packageName = unityActivity.getPackageName();
                //小程序使用自定义的入场/离场动画
                unityActivity.overridePendingTransition(
                        resources.getIdentifier("slugsdk_translate_up",
                                "anim", packageName),
                        resources.getIdentifier("slugsdk_translate_none",
                                "anim", packageName));
            }

        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }
    /**
     * 打开页面，适用于unity调用
     *
     * @param unityActivity   Activity
     * @param _url            url
     * @param supportedOrientations 支持的屏幕方向
     * @param qqAppID         QQ appid
     * @param wxAppID         微信 appid
     * @param unityGameObjectName unity GameObject 名
     * @param unityMethodName unity 方法名
     * @param backgroundStr   webview 背景
     */
    public static void openIngameCommunityByUrl(final Activity unityActivity, final String _url, final int supportedOrientations,
                                                final String qqAppID, final String wxAppID,
                                                final String unityGameObjectName, final String unityMethodName,
                                                final String backgroundStr) {
        try {
            SlugLog.i(TAG, "start openIngameCommunityByUrl unity");
            // Unity callers give no className and get finishToGame false. Note that this overload
            // takes the Unity names before backgroundStr, while the full method takes them after
            // it.
            SlugWebAdapter.openIngameCommunityByUrl(unityActivity, _url, supportedOrientations, qqAppID, wxAppID, null, false, backgroundStr, unityGameObjectName, unityMethodName);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * 打开页面， 适用于普通Android程序调用
     *
     * @param unityActivity Activity
     * @param _url          url
     * @param supportedOrientations 支持的屏幕方向
     * @param qqAppID       QQ appid
     * @param wxAppID       微信 appid
     * @param className     类名
     * @param finishToGame  关闭页面时是否向游戏发送消息
     * @param backgroundStr webview 背景
     */
    public static void openIngameCommunityByUrl(final Activity unityActivity, final String _url, final int supportedOrientations,
                                                final String qqAppID, final String wxAppID,
                                                final String className, final boolean finishToGame,
                                                final String backgroundStr  ) {
        try {
            SlugLog.i(TAG, "start openIngameCommunityByUrl normal");
            // Plain Android callers have no Unity object, so both Unity names pass as null.
            SlugWebAdapter.openIngameCommunityByUrl(unityActivity, _url, supportedOrientations, qqAppID, wxAppID, className, finishToGame, backgroundStr, null, null);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * 默认方式调用SlugSDK的方法, 只传入必需参数
     * @param unityActivity
     * @param _url
     * @param supportedOrientations
     * @param qqAppID
     * @param wxAppID
     */
    public static void openIngameCommunityByUrl(final Activity unityActivity, final String _url, final int supportedOrientations,
                                                final String qqAppID, final String wxAppID) {
            try {
                SlugLog.i(TAG, "openIngameCommunityByUrl simple");
                // Goes through the eight-argument overload, which then adds null Unity names; the
                // background is null as well.
                SlugWebAdapter.openIngameCommunityByUrl(unityActivity, _url,
                        supportedOrientations, qqAppID, wxAppID,
                        null, false, null);
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
    }

    // The flag is set before the config service starts, so a later open is allowed even if
    // initService throws.
    public static void initSlugSDKConfig(Context context, String gameID, int gameVersion, String gameOpenID) {
        try{
            SlugLog.i(TAG, "initSlugSDKConfig USE_VIDEO_SDK");
            initedService = true;
            SlugConfigService.initService(context);
        }catch (Exception e){
            SlugLog.e(TAG, e);
        }
    }

    public static void initSlugSDKConfig(Context context, String gameID, int gameVersion, String gameOpenID, String extraJson) {
        try{
            SlugLog.i(TAG, "initSlugSDKConfig USE_VIDEO_SDK");
            // Runs the four-argument setup first, so initialisation happens even when extraJson
            // turns out to be malformed.
            initSlugSDKConfig(context, gameID, gameVersion, gameOpenID);

            // With an empty extraJson, any keys stored by an earlier call are kept. optString
            // yields "" for a missing key, and the open call treats "" as no key.
            if(!TextUtils.isEmpty(extraJson)){
                final JSONObject extra = new JSONObject(extraJson);
                bliAppKey = extra.optString("bliAppKey");
                bliAppSecret = extra.optString("bliAppSecret");
                return;
            }
        }catch (Exception e){
            SlugLog.e(TAG, e);
        }
    }

    // Does the same as the four-argument overload, for callers that have only a context.
    public static void initSlugSDKConfig(Context appContext) {
        try {
            SlugLog.i(TAG, "initSlugSDKConfig");
            initedService = true;
            SlugConfigService.initService(appContext);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }
}

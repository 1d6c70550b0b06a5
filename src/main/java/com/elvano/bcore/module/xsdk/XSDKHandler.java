/*
 * Keeps one handler for the whole process that hands game calls on to SlugWebAdapter. init stores
 * the activity and sets up the SDK. Each later openIngameCommunityByUrl call reads text values out
 * of the game's map and passes them along with that stored activity, so init has to run first.
 */
package com.elvano.bcore.module.xsdk;

import android.app.Activity;

import com.elvano.bcore.base.BCoreLog;
import com.tencent.slugsdk.SlugWebAdapter;

import java.util.Map;

/**
 * XSDKModule's handler onto the community SDK. Its public methods are called by name through
 * callFunction with the game's data map, whose keys are the SDK's own extra names.
 */
public class XSDKHandler {
    /**
     * Set by init and passed to every open call; it stays null until init runs.
     */
    private Activity activity;

    public static XSDKHandler getInstance() {
        return InstanceImpl.mInstance;
    }

    /**
     * Holder idiom: the JVM creates mInstance once, on the first getInstance call, without any
     * explicit lock.
     */
    private static class InstanceImpl {
        private static final XSDKHandler mInstance = new XSDKHandler();
    }

    private XSDKHandler() {
    }

    public void init(String appId, String appKey, Activity activity) {
        BCoreLog.d("XSDKHandler:init|appId:" + appId + ";appKey:" + appKey);
        this.activity = activity;
        SlugWebAdapter.initSlugSDKConfig(activity, appId, 0, "");
    }

    public void openIngameCommunityByUrl(Map<String, Object> data) {
        // If supportedOrientations is missing, 3 is used. A non-numeric value makes parseInt throw
        // NumberFormatException out of this method. finishShouldSendMsgToGame is true only for the
        // text "true" in any case; missing means false.
        String orientation = get(data, "supportedOrientations");
        SlugWebAdapter.openIngameCommunityByUrl(activity, get(data, "url"),
                orientation == null ? 3 : Integer.parseInt(orientation),
                get(data, "qqAppid"), get(data, "wxAppid"),
                get(data, "className"), Boolean.parseBoolean(get(data, "finishShouldSendMsgToGame")),
                get(data, "webviewBackground"),
                get(data, "unityGameObjectName"), get(data, "unityMethodName"));
    }

    /**
     * A null map or a missing key gives null. Any other value gives its String.valueOf text, e.g.
     * Integer 2 becomes "2".
     */
    private static String get(Map<String, Object> data, String key) {
        Object value = data == null ? null : data.get(key);
        return value == null ? null : String.valueOf(value);
    }
}

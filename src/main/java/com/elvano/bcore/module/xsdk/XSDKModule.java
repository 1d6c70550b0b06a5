/*
 * Reads an appid and appkey for the xsdk module from a JSON config string during
 * attachBaseContext, then passes them to XSDKHandler in init and forwards named calls to that
 * handler through ClassUtils.invoke. One shared instance, created on first getInstance call
 * through the holder class, keeps the parsed values and a success flag between these calls.
 * attachBaseContext has to run before init for the credentials to be set. After a parse failure,
 * init stops after the base init and callFunction returns null.
 */
package com.elvano.bcore.module.xsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.base.BCoreModule;
import com.elvano.bcore.base.OnModuleListener;
import com.elvano.bcore.utils.ClassUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XSDKModule extends BCoreModule {

    private boolean isInitSuccess = true;
    private String appId;
    private String appKey;

    public static XSDKModule getInstance() {
        return InstanceImpl.mInstance;
    }

    private static class InstanceImpl {
        private static final XSDKModule mInstance = new XSDKModule();
    }

    private XSDKModule() {
    }

    @Override
    public String getModuleName() {
        return "xsdk";
    }

    @Override
    public String getModuleVersion() {
        return "1.2.0";
    }

    @Override
    public void attachBaseContext(Application application, Context context, String config) {
        BCoreLog.d("XSDKModule:attachBaseContext|config为：" + config);
        try {
            JSONObject configObject = new JSONObject(config);
            JSONArray sdkList = configObject.getJSONArray("sdk_list");
            // Only the first entry of sdk_list is read; an empty array, or a missing sdk_list,
            // extr, appid or appkey key, throws JSONException and clears isInitSuccess.
            JSONObject sdk = sdkList.getJSONObject(0);
            JSONObject extrObject = sdk.getJSONObject("extr");
            appId = extrObject.getString("appid");
            appKey = extrObject.getString("appkey");
        } catch (JSONException e) {
            isInitSuccess = false;
            BCoreLog.d("XSDKModule:attachBaseContext|获取参数失败");
            e.printStackTrace();
        }
    }

    @Override
    public void init(Activity activity, Map<String, String> metaMap, OnModuleListener onModuleListener) {
        BCoreLog.d("XSDKModule:init");
        // The base init runs before the flag check, so it still runs when the config could not be
        // parsed.
        super.init(activity, metaMap, onModuleListener);

        if (!isInitSuccess) {
            return;
        }

        XSDKHandler.getInstance().init(appId, appKey, activity);
    }

    @Override
    public Object callFunction(String name, Map<String, Object> data) {
        BCoreLog.d("XSDKModule:callFunction|方法名为：" + name);

        if (!isInitSuccess) {
            return null;
        }

        // The "xsdk" tag and the method name are passed with the data map to ClassUtils.invoke,
        // and whatever it returns is handed back to the caller unchanged.
        return ClassUtils.invoke(XSDKHandler.getInstance(), "xsdk", name, data);
    }

}

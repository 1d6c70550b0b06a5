/*
 * A Hippy native module that exposes debugging helpers to JavaScript. debug opens DebugActivity
 * from the context of the root view with the given id. log and helloNative write to logcat, and
 * helloNativeWithPromise answers with a fixed map.
 */
package com.tencent.slugsdk.hippy.module;

import android.content.Intent;
import android.util.Log;

import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.HippyRootView;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.slugsdk.hippy.debug.DebugActivity;
import com.tencent.slugsdk.util.SlugLog;

/**
 * The module is registered under CLASSNAME, so JavaScript must call it by exactly that string.
 */
@HippyNativeModule(name = DebugModule.CLASSNAME)
public class DebugModule extends HippyNativeModuleBase {

    static final String CLASSNAME = "DebugModule";
    private static final String TAG = "DebugModule";

    public DebugModule(HippyEngineContext context) {
        super(context);
    }

    //接口必须带有注解@HippyMethod
    @HippyMethod(name = "debug")
    public void debug(int rootViewId) {
        try {
            SlugLog.i(TAG, "start debug");
            // The root view is looked up by the id passed from JavaScript, and its context is used
            // to start the activity.
            HippyRootView hippyRootView = mContext.getInstance(rootViewId);
            Intent intent = new Intent();
            intent.setClass(hippyRootView.getContext(), DebugActivity.class);
            hippyRootView.getContext().startActivity(intent);
        } catch (Exception e) {
            // debug takes no promise, so JavaScript is not told of a failure; it is only logged.
            SlugLog.e(TAG, e);
        }
    }

    //接口必须带有注解@HippyMethod
    @HippyMethod(name = "log")
    public void log(String info) {
        Log.d(CLASSNAME, info);
    }

    @HippyMethod(name = "helloNative")
    public void helloNative(HippyMap hippyMap) {
        // String.valueOf turns a missing "hello" value into the text "null" before it is logged.
        Log.d(CLASSNAME, String.valueOf(hippyMap.getString("hello")));
    }

    @HippyMethod(name = "helloNativeWithPromise")
    public void helloNativeWithPromise(HippyMap hippyMap, Promise promise) {
        Log.d(CLASSNAME, String.valueOf(hippyMap.getString("hello")));
        HippyMap data = new HippyMap();
        // Resolves with code 1 and a fixed result string; the incoming map is only logged.
        data.pushInt("code", 1);
        data.pushString("result", "hello i am from native");
        promise.resolve(data);
    }
}

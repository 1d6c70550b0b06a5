/*
 * Launches SlugHippyActivity through Robolectric and exposes its HippyRootView and engine context,
 * so tests can act as the page's script would. Construction runs the activity's setup lifecycle,
 * idles the looper and then takes the first child of the content view as the root, throwing
 * ClassCastException if it is anything else. call, create and ui pass arguments through args and
 * idle the main looper before returning, so posted work and promise callbacks have run. onWifi
 * sets the network type reported to the page.
 */
package com.tencent.slugsdk.hippy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.HippyRootView;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.common.HippyMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.atomic.AtomicReference;

/** A page opened as the system opens it, with the calls of its script, for the tests. */
public final class HippyTestPage {
    public final ActivityController<SlugHippyActivity> controller;
    public final SlugHippyActivity activity;
    public final HippyRootView root;
    public final HippyEngineContext js;

    private HippyTestPage(Intent intent) {
        controller = Robolectric.buildActivity(SlugHippyActivity.class, intent).setup();
        activity = controller.get();
        // Idles so work the activity posts while starting runs before the root view is read from
        // the content view.
        idle();
        root = (HippyRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        js = root.getEngineContext();
    }

    public static HippyTestPage open(Intent intent) {
        return new HippyTestPage(intent);
    }

    /** A page opened by the game, with the map given. */
    public static HippyTestPage open(String map) {
        return open(new Intent(RuntimeEnvironment.getApplication(), SlugHippyActivity.class)
                .putExtra("openIngame", true).putExtra("loadType", "remote")
                .putExtra("vendorUrl", "http://127.0.0.1:9/vendor.js").putExtra("indexUrl", "http://127.0.0.1:9/index.js")
                .putExtra("map", map).putExtra("wxAppid", "wx1").putExtra("openid", "player-7").putExtra("platform", 2));
    }

    /** Calls a module method as the script does; gives what its promise resolved with. */
    public Object call(String module, String method, Object... args) {
        AtomicReference<Object> answer = new AtomicReference<>();
        // The promise resolves by storing its value. A method that never resolves leaves null as
        // the answer.
        js.callNativeModule(module, method, args(args), answer::set);
        idle();
        return answer.get();
    }

    public View create(String name, String... props) {
        HippyMap map = new HippyMap();
        // Props come as key, value pairs, e.g. ("url", "about:blank"). An odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < props.length; i += 2) {
            map.pushString(props[i], props[i + 1]);
        }
        // The view is created under the root's id, as a top-level view of the page.
        return js.createView(root.getId(), name, map);
    }

    /** Calls a UI function with a promise; gives what it resolved with. */
    public Object ui(View view, String function, Object... args) {
        AtomicReference<Object> answer = new AtomicReference<>();
        js.callUIFunction(view, function, args(args), answer::set);
        idle();
        return answer.get();
    }

    public static HippyArray args(Object... values) {
        HippyArray array = new HippyArray();
        for (Object value : values) {
            // Integer, Boolean and HippyMap keep their types. Anything else is cast to String, so
            // a Long or Double throws ClassCastException.
            if (value instanceof Integer) {
                array.pushInt((Integer) value);
            } else if (value instanceof Boolean) {
                array.pushBoolean((Boolean) value);
            } else if (value instanceof HippyMap) {
                array.pushMap((HippyMap) value);
            } else {
                array.pushString((String) value);
            }
        }
        return array;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Puts the device on Wi-Fi, or on mobile data. */
    public static void onWifi(boolean wifi) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Reports a connected, available network: Wi-Fi with subtype 0, or mobile with subtype
        // LTE.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE,
                wifi ? 0 : android.telephony.TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
    }
}

// Stand-in for WXAPIFactory of the messaging app's open SDK, a sign-in/share service that is not
// rebuilt. The IWXAPI it makes logs each request it is given (tag "WXAPI": the app id and, for a
// mini-program launch, userName, path and miniprogramType) and returns false: nothing is sent.
// It starts no Intent, because the callers only send the request, after their own check that
// the messaging app is there, and read neither the result nor any answer; reaching the real app
// would need its own protocol, which is the service itself.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

public final class WXAPIFactory {

    private static final String TAG = "WXAPI";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                String what = req.getClass().getSimpleName();
                if (req instanceof WXLaunchMiniProgram.Req) {
                    WXLaunchMiniProgram.Req launch = (WXLaunchMiniProgram.Req) req;
                    what = "launch mini program userName=" + launch.userName + " path="
                            + launch.path + " miniprogramType=" + launch.miniprogramType;
                }
                Log.i(TAG, "sendReq appId=" + appId + ": " + what + " (not sent)");
                return false;
            }
        };
    }
}

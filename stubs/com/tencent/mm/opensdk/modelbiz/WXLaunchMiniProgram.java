// Stand-in for WXLaunchMiniProgram of the messaging app's open SDK: holds the request that asks
// the messaging app to open a mini program.
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXLaunchMiniProgram {

    public static class Req extends BaseReq {
        /** The mini program's original id. */
        public String userName;
        /** The page to open, with its query. */
        public String path;
        /** Declared here: the callers set it with getDeclaredField. */
        public int miniprogramType;
    }
}

// Stand-in for the maker's JS UI engine: the base of a native module that the page's script calls
// (com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase).
package com.tencent.mtt.hippy.modules.nativemodules;

import com.tencent.mtt.hippy.HippyEngineContext;

public class HippyNativeModuleBase {
    protected HippyEngineContext mContext;

    public HippyNativeModuleBase(HippyEngineContext context) {
        mContext = context;
    }
}

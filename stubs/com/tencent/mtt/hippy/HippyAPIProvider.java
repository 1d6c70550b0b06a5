// Stand-in for the maker's JS UI engine: the provider through which the engine gets a host's
// native modules and view controllers (com.tencent.mtt.hippy.HippyAPIProvider).
package com.tencent.mtt.hippy;

import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.mtt.hippy.uimanager.HippyViewController;

import java.util.List;

public interface HippyAPIProvider {
    List<HippyNativeModuleBase> getNativeModules(HippyEngineContext context);

    List<Class<? extends HippyViewController>> getControllers();
}

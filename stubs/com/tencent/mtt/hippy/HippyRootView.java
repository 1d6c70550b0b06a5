// Stand-in for the maker's JS UI engine: the view that holds one loaded page
// (com.tencent.mtt.hippy.HippyRootView).
package com.tencent.mtt.hippy;

import android.widget.FrameLayout;

public class HippyRootView extends FrameLayout {
    private final HippyEngineContext engineContext;

    public HippyRootView(HippyInstanceContext context, HippyEngineContext engineContext) {
        super(context);
        this.engineContext = engineContext;
    }

    public HippyEngineContext getEngineContext() {
        return engineContext;
    }
}

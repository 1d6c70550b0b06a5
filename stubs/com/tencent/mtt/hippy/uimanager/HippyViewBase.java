// Stand-in for the maker's JS UI engine: a native view that relays touches to the page's script
// (com.tencent.mtt.hippy.uimanager.HippyViewBase).
package com.tencent.mtt.hippy.uimanager;

public interface HippyViewBase {
    NativeGestureDispatcher getGestureDispatcher();

    void setGestureDispatcher(NativeGestureDispatcher dispatcher);
}

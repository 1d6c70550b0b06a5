// Stand-in for the maker's JS UI engine: relays a view's touches to the page's script
// (com.tencent.mtt.hippy.uimanager.NativeGestureDispatcher). No script listens here, so it
// consumes no touch.
package com.tencent.mtt.hippy.uimanager;

import android.view.MotionEvent;

public class NativeGestureDispatcher {
    public boolean handleTouchEvent(MotionEvent event) {
        return false;
    }
}

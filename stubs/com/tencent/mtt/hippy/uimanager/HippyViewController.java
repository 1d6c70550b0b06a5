// Stand-in for the maker's JS UI engine: the base of a controller that builds one kind of native
// view for the page (com.tencent.mtt.hippy.uimanager.HippyViewController).
package com.tencent.mtt.hippy.uimanager;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.modules.Promise;

public abstract class HippyViewController<T extends View> {
    protected abstract T createViewImpl(Context context);

    public void dispatchFunction(T view, String functionName, HippyArray params) {
    }

    public void dispatchFunction(T view, String functionName, HippyArray params, Promise promise) {
    }

    /** Engine side: builds a view and gives it a gesture dispatcher. */
    public T createView(Context context) {
        T view = createViewImpl(context);
        if (view instanceof HippyViewBase) {
            ((HippyViewBase) view).setGestureDispatcher(new NativeGestureDispatcher());
        }
        return view;
    }
}

package com.tencent.slugsdk.shortvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that tells its listener each time its size changes after its first layout, as when
 * the keyboard resizes the window.
 */
public class ResizeLinerlayout extends LinearLayout {
    private OnResizeRelativeListener listener;

    public interface OnResizeRelativeListener {
        void OnResizeRelative(int l, int t, int r, int b);
    }

    public ResizeLinerlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResizeRelativeListener(OnResizeRelativeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout (from no size) is not a resize.
        if (listener != null && oldw != 0 && oldh != 0) {
            listener.OnResizeRelative(getLeft(), getTop(), getRight(), getBottom());
        }
    }
}

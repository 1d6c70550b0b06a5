package com.tencent.slugsdk.shortvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that tells its listener each time its bounds change, as when the keyboard resizes
 * the window.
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
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed && listener != null) {
            listener.OnResizeRelative(l, t, r, b);
        }
    }
}

/*
 * Floating container holding a close and a back image button. Host code shows them in three
 * layouts (close alone, back alone, or a grouped pair) or hides them, and the user can drag the
 * container around the screen. The constructor builds both buttons hidden and then hides the
 * container itself. Each show method first makes the container visible, then resizes and re-skins
 * the buttons it displays. Every touch first passes through onInterceptTouchEvent, which moves the
 * container during a drag and records whether the gesture was a tap. The button listeners call
 * Callback only when that record and the clickAction switch both allow it.
 */
package com.tencent.slugsdk.minprogram;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;

@SuppressLint("ViewConstructor")
public class BackCloseButton extends RelativeLayout {
    private final String TAG = "BackCloseButton";
    /**
     * Always set to this object; showButtonWrap and hideButtonWrap change the container's
     * visibility through it.
     */
    private BackCloseButton instance;
    private Activity ctx;
    private Callback callback;
    /**
     * Gate for both button callbacks, together with clickAction. It starts true, and every
     * ACTION_UP seen in onInterceptTouchEvent overwrites it: false after a drag.
     */
    private boolean isClick;
    /**
     * Set by setClickAction; a release does not change it.
     */
    private boolean clickAction = true;
    private RelativeLayout.LayoutParams closeButtonLP;
    public ImageButton closeButton;
    private RelativeLayout.LayoutParams backButtonLP;
    public ImageButton backButton;

    /**
     * lastX/lastY hold the raw screen position of the previous touch event. They are updated on
     * down and after every move, so each move shifts the view by only the latest delta.
     */
    private int lastX = 0;
    private int lastY = 0;
    /**
     * downX/downY hold the raw position of ACTION_DOWN and stay fixed for the whole gesture, so
     * ACTION_UP can measure the total travel.
     */
    private int downX = 0;
    private int downY = 0;

    /**
     * 返回和关闭按钮回调函数接口定义
     */
    public interface Callback {
        // 点击关闭按钮
        void closeButtonClick(View v);

        // 点击返回按钮
        void backButtonClick(View v);
    }

    public BackCloseButton(Activity ctx, Callback callback) {
        super(ctx);
        try {
            instance = this;
            this.ctx = ctx;
            this.isClick = true;
            this.callback = callback;

            initView();
            // The whole container stays GONE until one of the show methods calls showButtonWrap.
            hideButtonWrap();
        } catch (Exception err) {
            SlugLog.e(TAG, err);
        }
    }

    private void initView() {
        try {
            SlugLog.i(TAG, "start initView");
            closeButton = new ImageButton(ctx);
            closeButtonLP = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            // This 72-unit size is only the starting value; each show method overwrites it (62 for
            // a single button, 74 by 59 grouped) before the button is displayed.
            closeButtonLP.width = SlugUtil.densityPx(ctx, 72);
            closeButtonLP.height = SlugUtil.densityPx(ctx, 72);
            // 默认使用特定样式
            Drawable closeButtonBG = SlugUtil.getDrawableResource(ctx, "slugsdk_btn_close");
            closeButton.setBackground(closeButtonBG);
            // A generated id is needed so that backButton's RIGHT_OF rule can anchor to this
            // button.
            closeButton.setId(generateViewId());
            this.addView(closeButton, closeButtonLP);
            closeButton.setVisibility(View.GONE);
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlugLog.i(TAG, "closeButton onclick, click:" + isClick);
                    // Both flags must be true. isClick is false when the last gesture was a drag,
                    // and clickAction is false when host code has switched clicks off.
                    if (callback != null && isClick && clickAction) {
                        callback.closeButtonClick(closeButton);
                    }
                }
            });


            backButton = new ImageButton(ctx);
            backButtonLP = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            // Places back to the right of close, which lines the two up side by side in the
            // grouped layout.
            backButtonLP.addRule(RelativeLayout.RIGHT_OF, closeButton.getId());
            backButtonLP.width = SlugUtil.densityPx(ctx, 72);
            backButtonLP.height = SlugUtil.densityPx(ctx, 72);
            Drawable backButtonBG = SlugUtil.getDrawableResource(ctx, "slugsdk_btn_back");
            backButton.setBackground(backButtonBG);
            this.addView(backButton, backButtonLP);
            backButton.setVisibility(View.GONE);
            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlugLog.i(TAG, "backButton onclick, isClick:" + isClick);
                    if (callback != null && isClick && clickAction) {
                        callback.backButtonClick(backButton);
                    }
                }
            });
        } catch (Exception err) {
            SlugLog.e(TAG, err);
        }
    }

    /**
     * 显示关闭按钮
     */
    public void showCloseButton() {
        try {
            SlugLog.i(TAG, "start showCloseButton");
            // The container must become visible first, since a visible child inside a GONE parent
            // is still not drawn.
            showButtonWrap();
            closeButtonLP.width = SlugUtil.densityPx(ctx, 62);
            closeButtonLP.height = SlugUtil.densityPx(ctx, 62);
            Drawable closeButtonBG = SlugUtil.getDrawableResource(ctx, "slugsdk_btn_close");
            closeButton.setBackground(closeButtonBG);
            // Reassigning the params requests a new layout, so the new 62 size takes effect.
            closeButton.setLayoutParams(closeButtonLP);
            closeButton.setVisibility(View.VISIBLE);
            // Close is shown alone, so back is hidden even if an earlier showGroupButton left it
            // visible.
            backButton.setVisibility(View.GONE);
        } catch (Exception err) {
            SlugLog.e(TAG, err);
        }
    }

    /**
     * 隐藏关闭按钮
     */
    public void hideCloseButton() {
        try {
            SlugLog.i(TAG, "start hideCloseButton");
            // Only the child is hidden; the container stays visible, unlike in hideButton.
            closeButton.setVisibility(View.GONE);
        } catch (Exception err) {
            SlugLog.e(TAG, err);
        }
    }

    /**
     * 显示返回按钮
     */
    public void showBackButton() {
        try {
            SlugLog.i(TAG, "start showBackButton");
            showButtonWrap();
            backButtonLP.width = SlugUtil.densityPx(ctx, 62);
            backButtonLP.height = SlugUtil.densityPx(ctx, 62);
            Drawable backButtonBG = SlugUtil.getDrawableResource(ctx, "slugsdk_btn_back");
            backButton.setBackground(backButtonBG);
            backButton.setLayoutParams(backButtonLP);
            backButton.setVisibility(View.VISIBLE);
            // Back is shown alone, so close is hidden even if it was visible from an earlier call.
            closeButton.setVisibility(View.GONE);
        } catch (Exception err) {
            SlugLog.e(TAG, err);
        }
    }

    /**
     * 隐藏返回按钮
     */
    public void hideBackButton() {
        try {
            SlugLog.i(TAG, "start hideBackButton");
            backButton.setVisibility(View.GONE);
        } catch (Exception err) {
            SlugLog.e(TAG, err);
        }
    }

    /**
     * 显示组合样式的返回和关闭按钮
     */
    public void showGroupButton() {
        try {
            SlugLog.i(TAG, "start showGroupButton");
            showButtonWrap();
            // The grouped style uses 74 by 59 and separate grouped drawables for both buttons,
            // replacing whatever single-button size and image were set before.
            closeButtonLP.width = SlugUtil.densityPx(ctx, 74);
            closeButtonLP.height = SlugUtil.densityPx(ctx, 59);
            Drawable closeButtonBG = SlugUtil.getDrawableResource(ctx, "slugsdk_btn_grouping_close");
            closeButton.setBackground(closeButtonBG);
            closeButton.setLayoutParams(closeButtonLP);
            closeButton.setVisibility(View.VISIBLE);

            backButtonLP.width = SlugUtil.densityPx(ctx, 74);
            backButtonLP.height = SlugUtil.densityPx(ctx, 59);
            Drawable backButtonBG = SlugUtil.getDrawableResource(ctx, "slugsdk_btn_grouping_back");
            backButton.setBackground(backButtonBG);
            backButton.setLayoutParams(backButtonLP);
            backButton.setVisibility(View.VISIBLE);
        } catch (Exception err) {
            SlugLog.e(TAG, err);
        }
    }

    /**
     * 隐藏返回和关闭按钮
     */
    public void hideButton() {
        try {
            SlugLog.i(TAG, "start hideButton");
            closeButton.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            // Also hides the container, which returns to the state the constructor leaves.
            hideButtonWrap();
        } catch (Exception err) {
            SlugLog.e(TAG, err);
        }
    }

    /**
     * 显示返回和关闭按钮外部包装
     */
    private void showButtonWrap() {
        try {
            SlugLog.i(TAG, "start showButtonWrap");
            instance.setVisibility(View.VISIBLE);
        } catch (Exception err) {
            SlugLog.e(TAG, err);
        }
    }

    /**
     * 隐藏返回和关闭按钮外部包装
     */
    private void hideButtonWrap() {
        try {
            SlugLog.i(TAG, "start hideButtonWrap");
            instance.setVisibility(View.GONE);
        } catch (Exception err) {
            SlugLog.e(TAG, err);
        }
    }

    /**
     * 设置点击事件能否生效
     *
     * @param enabled true-打开 false-关闭
     */
    public void setClickAction(boolean enabled) {
        try {
            SlugLog.i(TAG, "start setClickAction");
            // Kept apart from isClick, so a release does not turn clicks back on.
            this.clickAction = enabled;
        } catch (Exception err) {
            SlugLog.e(TAG, err);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The result of super is ignored. This method always returns false, so events keep
        // reaching the buttons and their click listeners still run.
        super.onInterceptTouchEvent(ev);
        try {
            SlugLog.i(TAG, "start onInterceptTouchEvent,action:" + ev.getAction());
            // The real display size in pixels is read on every event and used only to clamp moves.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ctx.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
            int screenWidth = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels;
            SlugLog.i(TAG, "screenWidth:" + screenWidth + ";" + "screenHeight:" + screenHeight);

            switch (ev.getAction()) {
                // At the start of a gesture, both the move origin and the tap origin are set to
                // the touch point.
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) ev.getRawX();
                    lastY = (int) ev.getRawY();

                    downX = lastX;
                    downY = lastY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Delta from the previous event, so the container follows the finger step by
                    // step.
                    int dx = (int) ev.getRawX() - lastX;
                    int dy = (int) ev.getRawY() - lastY;

                    int left = this.getLeft() + dx;
                    int top = this.getTop() + dy;
                    int right = this.getRight() + dx;
                    int bottom = this.getBottom() + dy;
                    SlugLog.i(TAG, "left1:" + left + ";" + "top1:" + this.getTop() + "right1:" + right + ";" + "bottom1:" + this.getBottom());
                    // Clamping keeps the current width and height. For example, with screenWidth
                    // 1080 and width 200, a proposed left of 900 gives right 1100, which is more
                    // than 1080, so left becomes 880 and right becomes 1080.
                    if (left < 0) {
                        left = 0;
                        right = this.getWidth();
                    }
                    if (right > screenWidth) {
                        left = screenWidth - this.getWidth();
                        right = screenWidth;
                    }
                    if (top < 0) {
                        top = 0;
                        bottom = this.getHeight();
                    }
                    if (bottom > screenHeight) {
                        top = screenHeight - this.getHeight();
                        bottom = screenHeight;
                    }
                    SlugLog.i(TAG, "left:" + left + ";" + "top:" + top + "right:" + right + ";" + "bottom:" + bottom);

                    // Positions the container directly with the clamped bounds.
                    this.layout(left, top, right, bottom);

                    // Stored after the layout so the next move is measured from this point.
                    lastX = (int) ev.getRawX();
                    lastY = (int) ev.getRawY();

                    SlugLog.i(TAG, "onTouch,lastX:" + lastX);
                    break;

                case MotionEvent.ACTION_UP:
                    // Total travel since ACTION_DOWN decides between tap and drag. Down at
                    // (100,200) and up at (103,204) gives 3 and 4, both at most 5, so isClick is
                    // true. Up at (110,200) gives 10, so isClick is false and neither callback
                    // fires. The parent sees ACTION_UP before the button handles it, so the
                    // listeners read the value for the current gesture.
                    int downDX = (int) (ev.getRawX() - downX);
                    int downDY = (int) (ev.getRawY() - downY);
                    if (Math.abs(downDX) > 5 || Math.abs(downDY) > 5) {
                        isClick = false;
                    } else {
                        isClick = true;
                    }
                    SlugLog.i(TAG, "isClick:" + isClick);
                    break;
                default:
                    break;
            }
        } catch (Exception err) {
            SlugLog.e(TAG, err);
        }

        return false;
    }
}

/*
 * Pair of image buttons, menu on the left and close to its right, visible from construction and
 * forwarding taps to a Callback. initView builds them with the drawables named by groupMenuStyle
 * and groupCloseStyle. setStyle later switches both names between two drawable sets and re-applies
 * the backgrounds. Unlike the back/close pair, there is no drag handling and no click gate, so a
 * tap reaches the callback whenever one was supplied.
 */
package com.tencent.slugsdk.minprogram;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;

@SuppressLint("ViewConstructor")
public class MenuCloseButton extends RelativeLayout {
    private final String TAG = "MenuCloseButton";
    private MenuCloseButton instance;
    private Activity ctx;
    private Callback callback;
    private RelativeLayout.LayoutParams menuButtonLP;
    public ImageButton menuButton;
    private RelativeLayout.LayoutParams closeButtonLP;
    public ImageButton closeButton;

    /**
     * Drawable names read by initView. These initializers run before the constructor body, so the
     * first build uses set 1.
     */
    private String groupMenuStyle = "slugsdk_btn_group1_menu_style";
    private String groupCloseStyle = "slugsdk_btn_group1_close_style";

    /**
     * 菜单和关闭按钮回调函数接口定义
     */
    public interface Callback {
        // 点击菜单按钮
        void menuButtonClick(View v);

        // 点击关闭按钮
        void closeButtonClick(View v);
    }

    public MenuCloseButton(Activity ctx, Callback callback) {
        super(ctx);
        try {
            instance = this;
            this.ctx = ctx;
            this.callback = callback;

            initView();
        } catch (Exception err) {
            SlugLog.e(TAG, err);
        }
    }

    private void initView() {
        try {
            SlugLog.i(TAG, "start initView");
            menuButton = new ImageButton(ctx);
            menuButtonLP = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            // Menu is 86 by 64 and close is 88 by 64, both passed through SlugUtil.densityPx; no
            // method here changes these sizes later.
            menuButtonLP.width = SlugUtil.densityPx(ctx, 86);
            menuButtonLP.height = SlugUtil.densityPx(ctx, 64);
            // 默认使用特定样式
            Drawable menuButtonBG = SlugUtil.getDrawableResource(ctx, groupMenuStyle);
            menuButton.setBackground(menuButtonBG);
            // The id lets closeButton's RIGHT_OF rule anchor to the menu button.
            menuButton.setId(generateViewId());
            this.addView(menuButton, menuButtonLP);
            menuButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlugLog.i(TAG, "menuButton onclick");
                    // With a null callback the tap is simply dropped.
                    if (callback != null) {
                        callback.menuButtonClick(menuButton);
                    }
                }
            });

            closeButton = new ImageButton(ctx);
            closeButtonLP = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            closeButtonLP.width = SlugUtil.densityPx(ctx, 88);
            closeButtonLP.height = SlugUtil.densityPx(ctx, 64);
            Drawable closeButtonBG = SlugUtil.getDrawableResource(ctx, groupCloseStyle);
            closeButton.setBackground(closeButtonBG);
            closeButton.setId(generateViewId());
            closeButtonLP.addRule(RelativeLayout.RIGHT_OF, menuButton.getId());
            this.addView(closeButton, closeButtonLP);
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlugLog.i(TAG, "closeButton onclick");
                    if (callback != null) {
                        callback.closeButtonClick(closeButton);
                    }
                }
            });
        } catch (Exception err) {
            SlugLog.e(TAG, err);
        }
    }

    /**
     * 设置样式
     *
     * @param type 2-采用第二种样式 其他-采用第一种样式
     */
    public void setStyle(int type) {
        try {
            SlugLog.i(TAG, "start setStyle");
            // Only 2 selects set 2; values such as 0, 1 or 3 all select set 1.
            if (type == 2) {
                groupMenuStyle = "slugsdk_btn_group2_menu_style";
                groupCloseStyle = "slugsdk_btn_group2_close_style";
            } else {
                groupMenuStyle = "slugsdk_btn_group1_menu_style";
                groupCloseStyle = "slugsdk_btn_group1_close_style";
            }
            // Backgrounds are reloaded at once, so the new set shows without rebuilding the
            // buttons.
            menuButton.setBackground(SlugUtil.getDrawableResource(ctx, groupMenuStyle));
            closeButton.setBackground(SlugUtil.getDrawableResource(ctx, groupCloseStyle));
        } catch (Exception err) {
            SlugLog.e(TAG, err);
        }
    }
}

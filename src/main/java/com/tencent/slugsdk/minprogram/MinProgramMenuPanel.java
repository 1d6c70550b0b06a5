/*
 * Builds a slide-in menu overlay for a mini-program activity and shows it as soon as it is
 * constructed. A translucent full-size layer holds a panel with three parts: an info row (the
 * local logo, or a fallback drawable, plus a title from the activity's config JSON or a
 * placeholder), a row of menu items, and a cancel button. show re-applies the orientation layout
 * and plays the enter animations. hide plays the exit animations and sets the whole overlay GONE
 * only when the fade finishes. Tapping the scrim outside the panel or tapping cancel hides it, and
 * the single menu item reloads the mini program before hiding. Methods catch and log exceptions
 * instead of throwing, so a failure can leave a partly built panel rather than crashing the
 * activity.
 */
package com.tencent.slugsdk.minprogram;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;

import java.io.File;

/**
 * The class is itself the full-screen overlay: its own click listener closes the menu, and its
 * children are the scrim (bgBox) and the panel (panelWrap).
 */
public class MinProgramMenuPanel extends RelativeLayout {
    private static final String TAG = "MinProgramMenuPanel";
    private SlugMiniProgramActivity context;
    /**
     * Self reference so the anonymous listeners can reach the panel through one field.
     */
    private MinProgramMenuPanel menuPanelWrap;
    private RelativeLayout bgBox;
    private RelativeLayout panelWrap;
    /**
     * Kept as a field so setOrientationStyle mutates this same params object on each call and then
     * reassigns it to panelWrap.
     */
    RelativeLayout.LayoutParams panelWrapLP;
    private RelativeLayout menuWrap;
    private Button cancelBtn;

    public MinProgramMenuPanel(final SlugMiniProgramActivity slugMiniProgramActivity) {
        super(slugMiniProgramActivity);
        try {
            SlugLog.i(TAG, "start MinProgramMenuPanel");
            context = slugMiniProgramActivity;
            menuPanelWrap = this;
            // Any tap that reaches the overlay itself, meaning outside the panel, closes the menu.
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        SlugLog.i(TAG, "start menuPanelWrap click," + menuPanelWrap.getVisibility());
                        menuPanelWrap.hide();
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }

                }
            });
            initView();
            // Construction ends by making the overlay visible and animating it in, so the caller
            // does not need to call show first.
            this.show();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    private void initView() {
        try {
            SlugLog.i(TAG, "start initView");
            bgBox = new RelativeLayout(context);
            // Alpha 64 of 255 gives a black scrim at about a quarter opacity behind the panel.
            bgBox.setBackgroundColor(Color.argb(64, 0, 0, 0));
            RelativeLayout.LayoutParams bgBoxLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            this.addView(bgBox, bgBoxLP);

            panelWrap = new RelativeLayout(context);
            panelWrap.setBackground(SlugUtil.getDrawableResource(context, "slugsdk_bg_corners_panel"));
            panelWrapLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            this.addView(panelWrap, panelWrapLP);
            // Consume clicks on the panel so they don't reach the overlay and close it
            panelWrap.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });


            RelativeLayout infoBox = new RelativeLayout(context);
            // A generated id is needed because menuWrap is positioned BELOW this box by id.
            infoBox.setId(generateViewId());
            RelativeLayout.LayoutParams infoBoxLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            infoBoxLP.height = SlugUtil.densityPx(context, 112);
            infoBoxLP.leftMargin = SlugUtil.densityPx(context, 32);
            infoBoxLP.rightMargin = SlugUtil.densityPx(context, 32);
            panelWrap.addView(infoBox, infoBoxLP);

            ImageView icon = new ImageView(context);
            icon.setId(generateViewId());
            RelativeLayout.LayoutParams iconLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            iconLP.width = SlugUtil.densityPx(context, 48);
            iconLP.height = SlugUtil.densityPx(context, 48);
            iconLP.addRule(RelativeLayout.CENTER_VERTICAL);
            // Path is localminiprogramDir/<miniProgramAppid>/logo.png; if the file is absent, a
            // bundled drawable is shown instead.
            String iconPath = MinProgramConfig.localminiprogramDir + File.separator + context.miniProgramAppid + File.separator + "logo.png";
            File file = new File(iconPath);
            if (file.exists()) {
                icon.setImageURI(Uri.fromFile(file));
            } else {
                icon.setImageDrawable(SlugUtil.getDrawableResource(context, "slugsdk_video_btn_progress"));
            }
            infoBox.addView(icon, iconLP);

            TextView name = new TextView(context);
            name.setTextColor(Color.argb(217, 0, 0, 0));
            name.setTextSize(15);
            // getString can throw on a non-string or malformed value; the outer catch would then
            // skip everything after this point, including the menu and cancel button.
            if (context.configJson != null && context.configJson.has("title")) {
                name.setText(context.configJson.getString("title"));
            } else {
                // Placeholder text is used when there is no config or it has no "title" key.
                name.setText("标题");
            }
            RelativeLayout.LayoutParams nameLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            nameLP.addRule(RelativeLayout.RIGHT_OF, icon.getId());
            nameLP.addRule(RelativeLayout.CENTER_VERTICAL);
            nameLP.leftMargin = SlugUtil.densityPx(context, 16);
            infoBox.addView(name, nameLP);

            menuWrap = new RelativeLayout(context);
            menuWrap.setId(generateViewId());
            menuWrap.setBackground(SlugUtil.getDrawableResource(context, "slugsdk_bg_border_top_panel"));
            menuWrap.setPadding(
                SlugUtil.densityPx(context, 16),
                SlugUtil.densityPx(context, 16),
                SlugUtil.densityPx(context, 16),
                SlugUtil.densityPx(context, 16)
            );
            RelativeLayout.LayoutParams menuLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            menuLP.height = SlugUtil.densityPx(context, 232);
            // Stacks the menu row under the info row. menuWrap's id is also used later to place
            // the cancel button in portrait.
            menuLP.addRule(RelativeLayout.BELOW, infoBox.getId());
            panelWrap.addView(menuWrap, menuLP);

            // The instance is built only for its side effect: its constructor creates the item
            // view and appends it to menuWrap. The callback passes null to reloadMinProgram and
            // then closes the menu.
            new addMenuItem(menuWrap, "重新进入应用", "slugsdk_btn_refresh", new menuClickCallback() {
                @Override
                public void menuClick() {
                    try {
                        SlugLog.i(TAG, "start menuClick");
                        context.reloadMinProgram(null);
                        menuPanelWrap.hide();
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            });

            cancelBtn = new Button(context);
            cancelBtn.setText("取消");
            cancelBtn.setTextColor(Color.parseColor("#B49C72"));
            cancelBtn.setTextSize(16);
            cancelBtn.setGravity(Gravity.CENTER);
            cancelBtn.setBackground(SlugUtil.getDrawableResource(context, "slugsdk_bg_border_top_panel_cancel"));
            RelativeLayout.LayoutParams cancelBtnLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            // Only the height is set here; the vertical placement (below the menu, or pinned to
            // the bottom) is decided by setOrientationStyle.
            cancelBtnLP.height = SlugUtil.densityPx(context, 108);
            panelWrap.addView(cancelBtn, cancelBtnLP);
            cancelBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        SlugLog.i(TAG, "start cancelBtn onClick");
                        menuPanelWrap.hide();
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            });

            // Must run after cancelBtn and menuWrap exist, because setOrientationStyle reads the
            // button's layout params and menuWrap's id.
            setOrientationStyle(context);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }


    public void show() {
        try {
            SlugLog.i(TAG, "start show");
            // Layout is recomputed on every show, so a rotation since the panel was built or last
            // shown gets the matching layout.
            setOrientationStyle(context);
            startShowAnim();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

    }

    public void hide() {
        try {
            SlugLog.i(TAG, "start hide");
            startHideAnim();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

    }

    private void startShowAnim() {
        try {
            SlugLog.i(TAG, "start startShowAnim");
            // Currently only logs; no running animation is cancelled before the new one starts.
            clearAnim();

            Resources resources = context.getResources();
            String packageName = context.getPackageName();
            // Resources are looked up by name at run time. A missing name yields id 0,
            // loadAnimation then throws, and the catch below skips the animation and the
            // visibility change.
            int translateIn = resources.getIdentifier("slugsdk_translate_up", "anim", packageName);
            int alphaIn = resources.getIdentifier("slugsdk_alpha_in", "anim", packageName);
            // Landscape swaps in a different translate resource because the panel sits on the
            // right edge rather than the bottom.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                translateIn = resources.getIdentifier("slugsdk_translate_in", "anim", packageName);
            }
            // The casts assume the resources are a translate and an alpha animation; anything else
            // throws ClassCastException, which is caught.
            TranslateAnimation translateInAnim = (TranslateAnimation) AnimationUtils.loadAnimation(context, translateIn);
            translateInAnim.setFillAfter(false);
            AlphaAnimation alphaAnimation = (AlphaAnimation) AnimationUtils.loadAnimation(context, alphaIn);
            alphaAnimation.setFillAfter(false);

            // Visibility is set before the animations start so the animated views are drawn from
            // the first frame.
            menuPanelWrap.setVisibility(View.VISIBLE);
            panelWrap.startAnimation(translateInAnim);
            bgBox.startAnimation(alphaAnimation);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    private void startHideAnim() {
        try {
            SlugLog.i(TAG, "start startHideAnim");
            clearAnim();
            Resources resources = context.getResources();
            String packageName = context.getPackageName();
            int translateOut = resources.getIdentifier("slugsdk_translate_down", "anim", packageName);
            int alphaOut = resources.getIdentifier("slugsdk_alpha_out", "anim", packageName);
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                translateOut = resources.getIdentifier("slugsdk_translate_out", "anim", packageName);
            }
            TranslateAnimation translateOutAnim = (TranslateAnimation) AnimationUtils.loadAnimation(context, translateOut);
            translateOutAnim.setFillAfter(false);
            AlphaAnimation alphaAnimation = (AlphaAnimation) AnimationUtils.loadAnimation(context, alphaOut);
            alphaAnimation.setFillAfter(false);

            // The panel slides and the scrim fades at the same time, but only the fade's end is
            // observed below.
            panelWrap.startAnimation(translateOutAnim);
            bgBox.startAnimation(alphaAnimation);
            // The listener is attached after startAnimation but on the same thread, before the
            // animation's first frame runs, so the end event still reaches it.
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    try {
                        SlugLog.i(TAG, "start onAnimationEnd");
                        // GONE only after the fade ends keeps the overlay visible during the exit
                        // animation. Once GONE, the overlay no longer receives or blocks taps.
                        menuPanelWrap.setVisibility(View.GONE);
                        SlugLog.i(TAG, "start onAnimationEnd111" + menuPanelWrap.getVisibility());
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    private void clearAnim() {
        try {
            SlugLog.i(TAG, "start clearAnim");
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Landscape: the panel is as wide as the shorter screen side, full height, and right-aligned,
     * with cancel pinned to the bottom. Example: real metrics 2340x1080 give a 1080 px wide panel.
     * Portrait: the panel is full width, wraps its content, and sits at the bottom, with cancel
     * placed under the menu row.
     */
    public void setOrientationStyle(Activity activity) {
        try {
            SlugLog.i(TAG, "start setOrientationStyle");
            DisplayMetrics dm = new DisplayMetrics();
            // getRealMetrics reports the full display size, including system bar areas, not just
            // the app window.
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            SlugLog.i(TAG, "screenWidth:" + screenWidth + ";screenHeight:" + screenHeight);
            RelativeLayout.LayoutParams cancelBtnLP = (RelativeLayout.LayoutParams) cancelBtn.getLayoutParams();
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                panelWrapLP.width = Math.min(screenWidth, screenHeight);
                panelWrapLP.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                panelWrapLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // Passing 0 as the anchor removes the BELOW rule so it cannot conflict with bottom
                // alignment. The portrait branch clears ALIGN_PARENT_BOTTOM the same way.
                cancelBtnLP.addRule(RelativeLayout.BELOW, 0);
                cancelBtnLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
                panelWrapLP.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                panelWrapLP.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                panelWrapLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                cancelBtnLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                cancelBtnLP.addRule(RelativeLayout.BELOW, menuWrap.getId());
            }
            // Reassigning the params requests a new layout pass so the changed rules take effect.
            panelWrap.setLayoutParams(panelWrapLP);
            cancelBtn.setLayoutParams(cancelBtnLP);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Inner (non-static) class, so it uses the outer panel's context. Creating an instance builds
     * one tappable icon-plus-title tile and appends it to the given container.
     */
    class addMenuItem {
        private RelativeLayout menuWrap;
        private String title;
        private String icon;
        private menuClickCallback callback;

        public addMenuItem(RelativeLayout menuWrap, String title, String icon, menuClickCallback callback) {
            try {
                SlugLog.i(TAG, "start addMenuItem");
                this.menuWrap = menuWrap;
                this.title = title;
                this.icon = icon;
                this.callback = callback;
                this.initMenuItem();
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
        }

        private void initMenuItem() {
            try {
                SlugLog.i(TAG, "start initMenuItem");
                RelativeLayout menuItemWrap = new RelativeLayout(context);
                menuItemWrap.setId(generateViewId());
                RelativeLayout.LayoutParams menuItemWrapLP = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                );
                menuItemWrapLP.setMargins(
                    SlugUtil.densityPx(context, 16),
                    SlugUtil.densityPx(context, 16),
                    SlugUtil.densityPx(context, 16),
                    SlugUtil.densityPx(context, 16)
                );
                menuItemWrapLP.width = SlugUtil.densityPx(context, 96);
                int count = menuWrap.getChildCount();
                if (count > 0) {
                    int lastViewId = menuWrap.getChildAt(count - 1).getId();
                    menuItemWrapLP.addRule(RelativeLayout.RIGHT_OF, lastViewId);
                }
                menuWrap.addView(menuItemWrap, menuItemWrapLP);
                menuItemWrap.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            SlugLog.i(TAG, "start menuItemWrap click");
                            // A null callback makes the tile tappable but leaves it without any
                            // effect.
                            if (callback != null) {
                                callback.menuClick();
                            }
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                    }
                });

                // This local bgBox is the tile's 96x96 icon frame and shadows the outer overlay's
                // bgBox field.
                RelativeLayout bgBox = new RelativeLayout(context);
                bgBox.setBackground(SlugUtil.getDrawableResource(context, "slugsdk_bg_border_panel_icon"));
                RelativeLayout.LayoutParams bgBoxLP = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                );
                bgBoxLP.width = SlugUtil.densityPx(context, 96);
                bgBoxLP.height = SlugUtil.densityPx(context, 96);
                bgBox.setId(generateViewId());
                menuItemWrap.addView(bgBox, bgBoxLP);

                ImageView icon = new ImageView(context);
                // this.icon is a drawable name resolved through SlugUtil; the local ImageView
                // named icon shadows that field.
                icon.setImageDrawable(SlugUtil.getDrawableResource(context, this.icon));
                RelativeLayout.LayoutParams iconLP = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                iconLP.width = SlugUtil.densityPx(context, 48);
                iconLP.height = SlugUtil.densityPx(context, 48);
                iconLP.addRule(RelativeLayout.CENTER_IN_PARENT);
                bgBox.addView(icon, iconLP);

                TextView menuTitle = new TextView(context);
                menuTitle.setText(this.title);
                menuTitle.setTextSize(10);
                menuTitle.setTextColor(Color.argb(179, 0, 0, 0));
                menuTitle.setGravity(Gravity.CENTER);
                RelativeLayout.LayoutParams menuTitleLP = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                );
                menuTitleLP.topMargin = SlugUtil.densityPx(context, 16);
                // Places the label under the icon frame by its generated id.
                menuTitleLP.addRule(RelativeLayout.BELOW, bgBox.getId());
                menuItemWrap.addView(menuTitle, menuTitleLP);
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
        }
    }

    /**
     * Callback run when a menu tile is tapped.
     */
    public interface menuClickCallback {
        void menuClick();
    }
}

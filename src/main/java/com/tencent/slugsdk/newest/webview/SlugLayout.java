/*
 * Builds the root RelativeLayout for an activity, painted with the configured background color,
 * and puts the activity window into fullscreen immersive mode. On notched screens it also lets the
 * window extend into the cutout area by setting a window attribute through reflection. Callers add
 * children with addViewForLayoutParams and then install the layout with setLayoutToContentView.
 * Each step catches and logs its own exceptions, so a failed step leaves its fields at their
 * defaults (layout can stay null) instead of throwing.
 */
package com.tencent.slugsdk.newest.webview;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugNotchScreen;

import java.lang.reflect.Field;

public class SlugLayout {
    private static final String TAG = "SlugLayout";
    /**
     * Anchor id for the ALIGN_BOTTOM and ALIGN_RIGHT rules in setLayoutToContentView.
     */
    private static final int WEBVIEW_ID = 1;

    private Activity act;
    private RelativeLayout layout;
    private int backgroundColor;
    private boolean notchScreen;
    /**
     * Set only when notchScreen is true; otherwise it stays 0.
     */
    private int notchHeight;

    private static final int VIVO_NOTCH = 0x00000020;//是否有刘海屏
    private static final String OPPO_HETEROMORPHISM = "com.oppo.feature.screen.heteromorphism";

    private static final String SYSTEM_PROPERTIES = "android.os.SystemProperties";
    private static final String RO_MIUI_NOTCH = "ro.miui.notch";

    private static final String VIVO_FTFEATURE = "android.util.FtFeature";
    private static final String METHOD_ISFEATURESUPPORT = "isFeatureSupport";

    private static final String HW_NOTCHSIZEUTIL = "com.huawei.android.util.HwNotchSizeUtil";
    private static final String METHOD_HASNOTCHINSCREEN = "hasNotchInScreen";
    private static final String METHOD_GETNOTCHSIZE = "getNotchSize";
    private static final String METHOD_GETINT = "getInt";

    private static final String MANUFACTURER_XIAOMI = "Xiaomi";
    private static final String MANUFACTURER_HUAWEI = "huawei";
    private static final String MANUFACTURER_VIVO = "vivo";
    private static final String MANUFACTURER_OPPO = "oppo";

    private static final String LAYOUT_INDISPLAYCUTOUTMODE = "layoutInDisplayCutoutMode";

    /**
     * act must be assigned before initLayout, which reads it; exceptions are logged, so
     * construction never throws.
     */
    public SlugLayout(Activity activity) {
        try {
            act = activity;
            initLayout();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * 全屏沉浸式显示；刘海屏上允许内容延伸到刘海区域
     */
    private void initLayout() {
        try {
            layout = new RelativeLayout(act);
            // Stored so getBackgroundColor can hand the same color to children such as the web
            // view.
            backgroundColor = SlugConfig.getInstance().getBackgroundColor();
            layout.setBackgroundColor(backgroundColor);

            // Kept in its own try so a failure here does not skip the notch handling below.
            try {
                SlugLog.i(TAG, "start setSystemUiVisibility");
                // FULLSCREEN and HIDE_NAVIGATION hide the status and navigation bars;
                // IMMERSIVE_STICKY lets a swipe show them only briefly before they hide again.
                act.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }

            notchScreen = SlugNotchScreen.isNotchScreen(act);
            if (notchScreen) {
                notchHeight = SlugNotchScreen.getNotchHeight(act);
                try {
                    Window window = act.getWindow();
                    WindowManager.LayoutParams params = window.getAttributes();
                    Class<?> layoutParamsClass = WindowManager.LayoutParams.class;
                    // The field is looked up by name, so the code builds without it; where the
                    // platform lacks the field, getDeclaredField throws, and the catch logs it and
                    // leaves the window unchanged.
                    Field layoutInDisplayCutoutMode = layoutParamsClass.getDeclaredField(LAYOUT_INDISPLAYCUTOUTMODE);
                    //WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES数值为1
                    layoutInDisplayCutoutMode.setInt(params, 1);
                    // Editing the params object alone has no effect; setAttributes applies the
                    // change to the window.
                    window.setAttributes(params);
                } catch (Exception e) {
                    SlugLog.e(TAG, e);
                }
            }

        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Each call returns a new match-parent params object, or null if building it fails. A new
     * object starts with zero margins, so the result has all four margins at 0 in either
     * orientation.
     */
    public RelativeLayout.LayoutParams getLayoutParams() {
        RelativeLayout.LayoutParams layoutParams = null;
        try {
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            if (act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = 0;
            } else {
                layoutParams.topMargin = 0;
                layoutParams.bottomMargin = 0;
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            return null;
        }
        return layoutParams;
    }

    /**
     * Installs layout as the activity's content view using wrap-content params with alignment
     * rules that point at WEBVIEW_ID. Call it after the children are added; if layout is null, the
     * failure is caught and logged.
     */
    public void setLayoutToContentView() {
        try {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, WEBVIEW_ID);
            params.addRule(RelativeLayout.ALIGN_RIGHT, WEBVIEW_ID);
            act.setContentView(layout, params);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Each child gets its own params from getLayoutParams, so it fills the whole layout.
     */
    public void addViewForLayoutParams(View view) {
        try {
            layout.addView(view, getLayoutParams());
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Returns the same root that addViewForLayoutParams fills, or null if initLayout failed.
     */
    public ViewGroup getView() {
        return layout;
    }

}

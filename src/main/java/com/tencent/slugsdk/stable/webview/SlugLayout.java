/*
 * Builds and configures the activity's root RelativeLayout. The constructor fills it with the
 * configured background colour and sets immersive fullscreen flags on the window. On a screen that
 * SlugNotchScreen reports as notched, it records the notch height and, through reflection, lets
 * the window draw into the cutout. Callers then add children through addViewForLayoutParams,
 * install the root with setLayoutToContentView, and BackButton adds itself through getView. Every
 * step only logs its failures, so fields such as layout may stay null.
 */
package com.tencent.slugsdk.stable.webview;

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

/**
 * 根布局
 */
public class SlugLayout {

    // 日志tag
    private static final String TAG = "SlugLayout";
    private Activity act;
    // 背景色
    private int backgroundColor;
    private RelativeLayout layout;
    private boolean notchScreen;
    private int notchHeight;

    private static final String RO_MIUI_NOTCH = "ro.miui.notch";//标记小米刘海屏的system-property名

    private static final String SYSTEM_PROPERTIES = "android.os.SystemProperties";//获取system-property用到的系统类
    private static final String MANUFACTURER_XIAOMI = "Xiaomi";//小米

    private static final String VIVO_FTFEATURE = "android.util.FtFeature";//VIVO是否是刘海屏，用这个类来判断
    private static final int VIVO_NOTCH = 0x00000020;//是否有凹槽
    private static final String METHOD_ISFEATURESUPPORT = "isFeatureSupport";
    private static final String MANUFACTURER_VIVO = "vivo";

    private static final String HW_NOTCHSIZEUTIL = "com.huawei.android.util.HwNotchSizeUtil";//用这个类来判断华为手机是否是刘海屏
    private static final String METHOD_GETNOTCHSIZE = "getNotchSize";//华为返回notch的width和height
    private static final String METHOD_HASNOTCHINSCREEN = "hasNotchInScreen";//判断华为手机是否是刘海屏
    private static final String MANUFACTURER_HUAWEI = "huawei";//HUAWEI

    private static final String OPPO_HETEROMORPHISM = "com.oppo.feature.screen.heteromorphism";//通过Context.getPackageManager().hasSystemFeature()来判断

    private static final String LAYOUT_INDISPLAYCUTOUTMODE = "layoutInDisplayCutoutMode";
    private static final String MANUFACTURER_OPPO = "oppo";//OPPO
    private static final String METHOD_GETINT = "getInt";


    private static final int WEBVIEW_ID = 1;

    public SlugLayout(Activity act) {
        try {
            this.act = act;
            initLayout();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

    }

    /**
     * 初始化根布局
     */
    private void initLayout() {
        try {
            layout = new RelativeLayout(act);
            // The colour is cached here so getBackgroundColor returns what was applied, without
            // asking SlugConfig again.
            backgroundColor = SlugConfig.getInstance().getBackgroundColor();
            layout.setBackgroundColor(backgroundColor);
            try {
                SlugLog.i(TAG,"start setSystemUiVisibility");
                // These flags hide the navigation and status bars and let content lay out under
                // the status bar area; the sticky immersive flag makes bars that are swiped in
                // hide again by themselves. This step has its own try, so a failure here does not
                // skip the notch setup.
                act.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }

            notchScreen = SlugNotchScreen.isNotchScreen(act);
            if (notchScreen) {
                notchHeight = SlugNotchScreen.getNotchHeight(act);
                try{
                    Window win = act.getWindow();
                    WindowManager.LayoutParams layoutParams = win.getAttributes();
                    Class cls = WindowManager.LayoutParams.class;
                    // The field is looked up by name at runtime, and on a platform without it the
                    // NoSuchFieldException is caught and logged below.
                    Field layoutInDisplayCutoutMode = cls.getDeclaredField(LAYOUT_INDISPLAYCUTOUTMODE);
                    // 1 = LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    layoutInDisplayCutoutMode.setInt(layoutParams, 1);
                    // The changed attributes only take effect once they are set back on the
                    // window.
                    win.setAttributes(layoutParams);
                }catch(Exception e) {
                    SlugLog.e(TAG,e);
                }
            }

        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Returns full-size params with zero margins in either orientation, or null if building them
     * throws.
     */
    public RelativeLayout.LayoutParams getLayoutParams() {
        try {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            if (act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = 0;
            } else {
                layoutParams.topMargin = 0;
                layoutParams.bottomMargin = 0;
            }
            return layoutParams;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            return null;
        }
    }

    /**
     * The alignment rules use the same id 1 as BackButton, and the layout passed here must already
     * exist from initLayout.
     */
    public void setLayoutToContentView() {
        try {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, WEBVIEW_ID);
            layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, WEBVIEW_ID);
            act.setContentView(layout, layoutParams);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * 添加布局，从中获取layoutParams按需设置
     * @param view
     */
    public void addViewForLayoutParams(View view) {
        try {
            // Each child gets its own fresh params object from getLayoutParams.
            layout.addView(view, getLayoutParams());
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }

    }

    /**
     * Returns null if initLayout failed before the RelativeLayout was created.
     */
    public ViewGroup getView() {
        return layout;
    }

}

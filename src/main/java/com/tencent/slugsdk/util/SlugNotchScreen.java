/*
 * Detects whether the screen has a notch and estimates its height through vendor-specific checks.
 * These read a system property through the hidden SystemProperties class, call vendor utility
 * classes by reflection, query a package-manager feature flag, or match the device model.
 * isNotchScreen ORs the checks in order and stops at the first true; each check logs its own
 * failures and reports false. getNotchHeight branches on Build.MANUFACTURER and never calls
 * isNotchScreen, so a device that matches no branch gets the default 90.
 */
package com.tencent.slugsdk.util;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

public class SlugNotchScreen {

    private static final String TAG = "SlugNotchScreen";

    private static final String MANUFACTURER_HUAWEI = "huawei";
    private static final String MANUFACTURER_XIAOMI = "Xiaomi";
    private static final String MANUFACTURER_OPPO = "oppo";
    private static final String MANUFACTURER_VIVO = "vivo";

    private static final String RO_MIUI_NOTCH = "ro.miui.notch";
    private static final String HW_NOTCHSIZEUTIL = "com.huawei.android.util.HwNotchSizeUtil";
    private static final String OPPO_HETEROMORPHISM = "com.oppo.feature.screen.heteromorphism";
    private static final String VIVO_FTFEATURE = "android.util.FtFeature";
    private static final String SYSTEM_PROPERTIES = "android.os.SystemProperties";
    private static final String METHOD_GETNOTCHSIZE = "getNotchSize";
    private static final String METHOD_HASNOTCHINSCREEN = "hasNotchInScreen";
    private static final String METHOD_GETINT = "getInt";
    private static final String METHOD_ISFEATURESUPPORT = "isFeatureSupport";

    private static final int VIVO_NOTCH = 0x00000020;

    /**
     * 是否是刘海屏
     * 
     * @return
     */
    public static boolean isNotchScreen(Context context) {
        // The reflection checks for HW_NOTCHSIZEUTIL and VIVO_FTFEATURE run on any device that
        // reaches them, and an absent class logs an error on every call.
        return hasNotchAtXiaomi(context) || hasNotchAtHuawei(context) || hasNotchAtOppo(context)
                || hasNotchAtVivo(context) || hasNotchAtOnePlus(context);
    }

    /**
     * 小米刘海屏判断.
     * 
     * @param context
     * @return
     */
    private static boolean hasNotchAtXiaomi(Context context) {
        int ret = 0;

        try {
            // Runs only for a matching manufacturer; elsewhere ret stays 0 and the result is
            // false.
            if (MANUFACTURER_XIAOMI.equalsIgnoreCase(Build.MANUFACTURER)) {
                @SuppressWarnings("rawtypes")
                Class SystemProperties = context.getClassLoader().loadClass(SYSTEM_PROPERTIES);
                @SuppressWarnings("unchecked")
                Method getInt = SystemProperties.getMethod(METHOD_GETINT, new Class[] {
                        String.class, int.class });
                // getInt is static, so the receiver argument is ignored; the property default 0
                // means no notch, and only the value 1 counts as one.
                ret = (Integer) getInt.invoke(SystemProperties, new Object[] {
                        RO_MIUI_NOTCH, 0 });
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

        return 1 == ret;
    }

    /**
     * 华为刘海屏判断.
     * 
     * @param context
     * @return
     */
    @SuppressWarnings({ "unchecked" })
    private static boolean hasNotchAtHuawei(Context context) {
        boolean ret = false;

        try {
            @SuppressWarnings("rawtypes")
            Class HwNotchSizeUtil = context.getClassLoader().loadClass(HW_NOTCHSIZEUTIL);
            Method hasNotchInScreen = HwNotchSizeUtil.getMethod(METHOD_HASNOTCHINSCREEN);
            ret = (Boolean) hasNotchInScreen.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

        return ret;
    }

    /**
     * OPPO刘海屏判断.
     * 
     * @param context
     * @return
     */
    private static boolean hasNotchAtOppo(Context context) {
        try {
            return context.getPackageManager().hasSystemFeature(OPPO_HETEROMORPHISM);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

        return false;
    }

    /**
     * VIVO刘海屏判断.
     * 
     * @param context
     * @return
     */
    @SuppressWarnings({ "unchecked" })
    private static boolean hasNotchAtVivo(Context context) {
        boolean ret = false;

        try {
            @SuppressWarnings("rawtypes")
            Class FtFeature = context.getClassLoader().loadClass(VIVO_FTFEATURE);
            Method isFeatureSupport = FtFeature.getMethod(
                    METHOD_ISFEATURESUPPORT, new Class[] { int.class });
            // Passes VIVO_NOTCH to the reflected static isFeatureSupport and uses its boolean
            // answer directly.
            ret = (Boolean) isFeatureSupport
                    .invoke(FtFeature, new Object[] { VIVO_NOTCH });
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

        return ret;
    }

    /**
     * OnePlus刘海屏判断.
     * 
     * @param context
     * @return
     */
    private static boolean hasNotchAtOnePlus(Context context) {
        try {
            SlugLog.i(TAG, "start hasNotchAtOnePlus");
            String model = SlugDevice.getModel();
            // Substring match, so any model name containing one of these identifiers matches; a
            // null model throws and is caught as false.
            if (model.contains("ONEPLUS A6000") || 
                model.contains("ONEPLUS A6010") || 
                model.contains("GM1900")) 
            {
                return true;
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

        return false;
    }

    /**
     * 刘海屏高度
     * @param context
     * @return
     */
    @SuppressWarnings("unchecked")
    public static int getNotchHeight(Context context) {
        // The default used when no branch supplies a value or a lookup fails.
        int height = 90;
        try {
            // Branches are tested by manufacturer in order, and the model check runs only when
            // none of the four match. MANUFACTURER_OPPO gets a fixed 80. MANUFACTURER_VIVO scales
            // 27 by screen density with rounding, e.g. density 2.75 gives 74.25 + 0.5 = 74.75,
            // truncated to 74.
            if (MANUFACTURER_XIAOMI.equalsIgnoreCase(Build.MANUFACTURER)) { 
                //Xiaomi
                int resourcesId = context.getResources().getIdentifier("notch_height", "dimen", "android");
                // Zero means the android package has no notch_height dimen, so the default stays.
                if (resourcesId > 0) {
                    height = context.getResources().getDimensionPixelSize(resourcesId);
                }
            } else if (MANUFACTURER_HUAWEI.equalsIgnoreCase(Build.MANUFACTURER)) {
                //Huawei
                try {
                    Class HwNotchSizeUtil = context.getClassLoader().loadClass(HW_NOTCHSIZEUTIL);
                    Method get = HwNotchSizeUtil.getMethod(METHOD_GETNOTCHSIZE);
                    int[] ret = (int[]) get.invoke(HwNotchSizeUtil);
                    // The second element of the returned array becomes the height only when it
                    // exists and is positive.
                    if (ret.length > 1 && ret[1] > 0) {
                        height = ret[1];
                    }
                } catch (Exception e) {
                    SlugLog.e(TAG, e);
                }
            } else if (MANUFACTURER_OPPO.equalsIgnoreCase(Build.MANUFACTURER)) {
                //OPPO
                height = 80;
            } else if (MANUFACTURER_VIVO.equalsIgnoreCase(Build.MANUFACTURER)) {
                //VIVO
                height = (int) (27f * context.getResources().getDisplayMetrics().density + 0.5f);
            } else if (hasNotchAtOnePlus(context)) {
                // Uses the status bar height as the notch height; unlike the other branches, a
                // missing resource yields 0 instead of the default.
                int resourcesId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourcesId > 0) {
                    height = context.getResources().getDimensionPixelSize(resourcesId);
                } else {
                    height = 0;
                }
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

        return height;
    }
}

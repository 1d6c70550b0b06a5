/*
 * Names the active connection for the SDK, sorting mobile subtypes into generation buckets.
 */
package com.tencent.slugsdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class SlugNetWork {
    private static final String TAG = "SlugNetWork";

    /**
     * "WIFI", "2G", "3G", "4G", "5G", another connection's type name, or "NO NETWORK".
     */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager manager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // No active network, or one that is not connected, reads as no network.
            if (info == null || !info.isConnected()) {
                return "NO NETWORK";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Only the listed 2G subtypes, LTE and NR are named; every other mobile subtype,
                // including unknown, falls to "3G".
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_GSM:
                        return "2G";
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return "4G";
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return "5G";
                    default:
                        return "3G";
                }
            }
            // Neither wifi nor mobile: for example, an ethernet link gives "ETHERNET".
            return info.getTypeName().toUpperCase();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            // Any failure, such as a missing permission, also reads as no network.
            return "NO NETWORK";
        }
    }
}

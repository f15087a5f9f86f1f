/*
 * Answers connectivity questions from the single active network that ConnectivityManager reports,
 * and opens the system wireless settings screen. Every query goes through getActiveNetworkInfo,
 * which turns a missing service or any exception into null. Each public query treats that null as
 * no network, giving false, or "none" for the type.
 */
package com.zeus.core.impl.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zeus.log.api.LogUtils;

/**
 * 网络状态工具类
 */
@SuppressWarnings("deprecation")
public class NetworkUtils {

    private static final String TAG = NetworkUtils.class.getName();

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm != null ? cm.getActiveNetworkInfo() : null;
        } catch (Exception e) {
            LogUtils.w(TAG, "[get network info exception] " + e.getMessage());
        }
        return null;
    }

    /**
     * 网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Available only says a connection could be set up; isNetworkConnected below is the
        // stricter test for a live connection.
        return info != null && info.isAvailable();
    }

    /**
     * 网络是否已连接
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 网络类型：WIFI、2G、3G、4G、5G、unknown，未连接为none
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // An active network that is not connected also counts as none, so WIFI and the mobile
        // labels appear only for a live connection.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Mobile subtypes are grouped by radio generation, so an LTE subtype returns 4G. A subtype
        // not listed here returns unknown, and so does any connection type other than Wi-Fi and
        // mobile, such as Ethernet.
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    return "4G";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5G";
                default:
                    return "unknown";
            }
        }
        return "unknown";
    }

    /**
     * 打开系统无线网络设置
     */
    public static void toWirelessSettings(Context context) {
        // Any failure to start the settings screen is logged as an error and swallowed.
        try {
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
            // the platform throws. From an Activity, the screen opens in the caller's own task.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e(TAG, "[to wireless settings exception] ", e);
        }
    }
}

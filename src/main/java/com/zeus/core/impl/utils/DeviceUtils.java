/*
 * Reads device and system identifiers. Build fields come straight from Build, and per-device IDs
 * come through Settings and TelephonyManager. Each of those lookups catches its own failure, logs
 * a warning and returns an empty string instead of null. getDeviceId chains three sources: the
 * telephony ID, then the Android ID, then a generated value kept by UUIDUtils.
 */
package com.zeus.core.impl.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zeus.log.api.LogUtils;

/**
 * 设备信息工具类，获取失败时返回""，不抛异常
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class DeviceUtils {

    private static final String TAG = DeviceUtils.class.getName();

    public static String getManufacture() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAndroidId(Context context) {
        try {
            // A null from the settings provider becomes an empty string, so callers can test the
            // result with TextUtils.isEmpty alone.
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id != null ? id : "";
        } catch (Exception e) {
            LogUtils.w(TAG, "[get android id exception] " + e.getMessage());
        }
        return "";
    }

    @SuppressWarnings("deprecation")
    public static String getIMEI(Context context) {
        try {
            // Any Throwable from the lookup, including a denied permission, is caught below and
            // ends in an empty string rather than reaching the caller.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm != null ? tm.getDeviceId() : null;
            return imei != null ? imei : "";
        } catch (Throwable e) {
            LogUtils.w(TAG, "[get imei exception] " + e.getMessage());
        }
        return "";
    }

    public static String getICCID(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String iccid = tm != null ? tm.getSimSerialNumber() : null;
            return iccid != null ? iccid : "";
        } catch (Throwable e) {
            LogUtils.w(TAG, "[get iccid exception] " + e.getMessage());
        }
        return "";
    }

    public static String getIMSI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm != null ? tm.getSubscriberId() : null;
            return imsi != null ? imsi : "";
        } catch (Throwable e) {
            LogUtils.w(TAG, "[get imsi exception] " + e.getMessage());
        }
        return "";
    }

    /**
     * 设备标识：IMEI，取不到时用 AndroidId，再取不到用应用生成的UUID
     */
    public static String getDeviceId(Context context) {
        String id = getIMEI(context);
        // Both checks use isEmpty because every getter above maps both null and failure to an
        // empty string.
        if (TextUtils.isEmpty(id)) {
            id = getAndroidId(context);
        }
        if (TextUtils.isEmpty(id)) {
            id = UUIDUtils.getUUID(context);
        }
        return id;
    }
}

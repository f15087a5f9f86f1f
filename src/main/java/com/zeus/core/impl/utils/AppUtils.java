/*
 * Reads details of the running app's own package through PackageManager. When a lookup throws, it
 * logs and returns a fallback, "" or 0, so callers need no exception handling. isGameActivity and
 * exitApp only forward to AppLifecycleManager and ApplicationHelper.
 */
package com.zeus.core.impl.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.zeus.core.impl.common.application.AppLifecycleManager;
import com.zeus.core.impl.common.application.ApplicationHelper;
import com.zeus.core.impl.common.utils.Md5Utils;
import com.zeus.log.api.LogUtils;

/**
 * 应用信息工具类
 */
public class AppUtils {

    private static final String TAG = AppUtils.class.getName();

    /**
     * 获取应用签名（第一个签名证书的md5，小写十六进制），获取失败返回""
     */
    @SuppressWarnings("deprecation")
    public static String getSign(Context context) {
        try {
            // Only the first signing certificate is hashed, so with several signers the others do
            // not change the result.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures != null && signatures.length > 0) {
                String md5 = Md5Utils.md5(signatures[0].toByteArray());
                // A null result from Md5Utils is turned into "" to match the failure value.
                return md5 != null ? md5 : "";
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "[get sign exception] ", e);
        }
        return "";
    }

    /**
     * 获取应用名称
     */
    public static String getAppName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
            // Uses the label as PackageManager resolves it for the current locale.
            return String.valueOf(pm.getApplicationLabel(ai));
        } catch (Exception e) {
            LogUtils.e(TAG, "[get app name exception] ", e);
        }
        return "";
    }

    /**
     * 获取应用版本名
     */
    public static String getAppVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // An app that declares no version name gets "" rather than null.
            return info.versionName != null ? info.versionName : "";
        } catch (Exception e) {
            LogUtils.e(TAG, "[get version name exception] ", e);
        }
        return "";
    }

    /**
     * 获取应用版本号
     */
    @SuppressWarnings("deprecation")
    public static int getAppVersionCode(Context context) {
        try {
            // Returns 0 when the lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            LogUtils.e(TAG, "[get version code exception] ", e);
        }
        return 0;
    }

    /**
     * 版本名用于UA时去掉"/"等分隔符及空白
     */
    public static String handleVersionName(String versionName) {
        if (versionName == null) {
            return "";
        }
        // Every "/" becomes "_" and all whitespace is removed, so "1.2/beta 3" becomes
        // "1.2_beta3".
        return versionName.replace("/", "_").replaceAll("\\s+", "");
    }

    /**
     * 当前显示的是否游戏Activity
     */
    public static boolean isGameActivity() {
        return AppLifecycleManager.isGameActivity();
    }

    /**
     * 退出应用
     */
    public static void exitApp() {
        ApplicationHelper.exitApp();
    }
}

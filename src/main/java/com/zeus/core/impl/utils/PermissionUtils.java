/*
 * Tells whether the app holds the external storage write permission, asking the Context in the way
 * each API level supports.
 */
package com.zeus.core.impl.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 权限判断工具类
 */
public class PermissionUtils {

    /**
     * 是否拥有外部存储写权限
     */
    public static boolean hasExternalStoragePermission(Context context) {
        // Context gained checkSelfPermission only at API 23 (M), so older releases use
        // checkCallingOrSelfPermission instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
        return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}

/*
 * Gathers runtime permissions to ask for and reports completion through one static
 * OnRequestPermissionListener. init seeds two defaults and registers a lifecycle listener.
 * requestPermission applies the removal list, keeps only permissions that are not yet granted and
 * are declared in the manifest, and then either asks the activity or calls onRequestEnd at once.
 * After a request, completion is signalled by onRequestPermissionsResult forwarded from the host
 * or by a resume check one second later; the sRequestPermission flag lets only an outstanding
 * request trigger the resume path. All state is static and shared across callers.
 */
package com.zeus.core.impl.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zeus.core.impl.ActivityLifecycleManager;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.lifecycle.ActivityLifecycleAdapter;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.log.api.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionManager {

    private static final String TAG = PermissionManager.class.getName();

    /**
     * Matched in onRequestPermissionsResult to recognise the result of this class's own request.
     */
    public static final int PERMISSION_REQUEST_CODE = 120001;

    /**
     * True only from the requestPermissions call until one of the two completion paths clears it.
     */
    private static boolean sRequestPermission;
    private static boolean sIsResume;

    private static OnRequestPermissionListener sOnRequestPermissionListener;

    private static ArrayList<String> sPermissionList = new ArrayList<>();
    private static ArrayList<String> sRemovePermissionList = new ArrayList<>();

    /**
     * Must run before requestPermission. Each call appends both defaults again, without the
     * duplicate check that addPermission applies, and registers one more lifecycle listener.
     */
    public static void init() {
        sPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        sPermissionList.add(Manifest.permission.READ_PHONE_STATE);
        ActivityLifecycleManager.getInstance().addActivityLifecycleListener(new ActivityLifecycleAdapter() {
            @Override
            public void onResume() {
                sIsResume = true;
                // The check runs 1000 ms after resume and re-reads sIsResume, so a pause within
                // that second suppresses it; clearing the flag first stops it from signalling
                // twice for one request.
                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (sRequestPermission && AppUtils.isGameActivity() && sIsResume) {
                            sRequestPermission = false;
                            if (sOnRequestPermissionListener != null) {
                                sOnRequestPermissionListener.onRequestEnd();
                            }
                        }
                    }
                }, 1000L);
            }

            @Override
            public void onPause() {
                sIsResume = false;
            }
        });
    }

    /**
     * The host must forward its Activity's result here. The flag is cleared for any request code,
     * but the listener fires only for PERMISSION_REQUEST_CODE.
     */
    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        sRequestPermission = false;
        if (requestCode == PERMISSION_REQUEST_CODE && sOnRequestPermissionListener != null) {
            sOnRequestPermissionListener.onRequestEnd();
        }
    }

    /**
     * Empty names and duplicates are ignored.
     */
    public static void addPermission(String permission) {
        if (!TextUtils.isEmpty(permission) && !sPermissionList.contains(permission)) {
            sPermissionList.add(permission);
        }
    }

    /**
     * Removals are only recorded here and applied on the next requestPermission. The removal list
     * is never cleared, so a permission removed once and later re-added through addPermission is
     * stripped again on the next request.
     */
    public static void removePermission(String permission) {
        if (!TextUtils.isEmpty(permission) && !sRemovePermissionList.contains(permission)) {
            sRemovePermissionList.add(permission);
        }
    }

    /**
     * Each call replaces the listener, so only the most recent caller is notified.
     */
    public static void requestPermission(Activity activity, OnRequestPermissionListener permissionListener) {
        sOnRequestPermissionListener = permissionListener;

        if (sRemovePermissionList.size() > 0) {
            for (String permission : sRemovePermissionList) {
                sPermissionList.remove(permission);
            }
        }

        LogUtils.d(TAG, "[requestPermission] " + sPermissionList);

        Context context = ZeusSDK.getInstance().getContext();
        if (context != null && activity != null && sPermissionList != null && sPermissionList.size() > 0) {

            ArrayList<String> newPermissionList = new ArrayList<>();

            // read AndroidManifest.xml permission
            List<String> manifestPermissionList = null;
            // If the package lookup fails or the manifest declares nothing, manifestPermissionList
            // stays null and every ungranted permission is skipped with a warning.
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
                String[] manifestPermission = packageInfo.requestedPermissions;
                if (manifestPermission != null && manifestPermission.length > 0) {
                    manifestPermissionList = Arrays.asList(manifestPermission);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            for (String permission : sPermissionList) {
                // Below API 23 (M) the loop adds nothing, so the list stays empty and control
                // reaches the immediate onRequestEnd at the end.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean hasPermission = (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
                    if (!hasPermission) {
                        if (manifestPermissionList != null && manifestPermissionList.contains(permission)) {
                            newPermissionList.add(permission);
                        } else {
                            LogUtils.w(TAG, "[AndroidManifest.xml is not contains the permission] " + permission);
                        }
                    } else {
                        LogUtils.w(TAG, "[has the permission] " + permission);
                    }
                }
            }

            if (newPermissionList.size() > 0) {
                String[] permissions = new String[newPermissionList.size()];
                permissions = newPermissionList.toArray(permissions);
                LogUtils.d(TAG, "[request permission list] " + newPermissionList);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The flag is set before asking so that the resume check can complete the
                    // flow; the return skips the immediate completion below.
                    sRequestPermission = true;
                    activity.requestPermissions(permissions, PERMISSION_REQUEST_CODE);
                    return;
                }
            }
        }

        // Reached when there is nothing to request, when the context or activity is null, or on
        // pre-M devices; the listener is told at once.
        if (sOnRequestPermissionListener != null) {
            sOnRequestPermissionListener.onRequestEnd();
        }
    }

    public interface OnRequestPermissionListener {
        void onRequestEnd();
    }

}

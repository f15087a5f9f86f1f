/*
 * Opens the cancelable user center dialog on the main thread through ZeusSDK, and ignores a null
 * activity.
 */
package com.zeus.core.impl.helper;

import android.app.Activity;

import com.zeus.core.impl.ZeusSDK;

public class UserCenterManager {

    public static void showUserCenter(final Activity activity) {
        if (activity != null) {
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    new UserCenterDialog(activity, true).show();
                }
            });
        }
    }
}

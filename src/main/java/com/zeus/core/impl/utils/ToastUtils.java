/*
 * Shows a short toast from any thread by posting it through ZeusSDK's main-thread runner, using
 * the SDK's stored Context rather than the caller's.
 */
package com.zeus.core.impl.utils;

import android.widget.Toast;

import com.zeus.core.impl.ZeusSDK;

/**
 * 主线程显示Toast
 */
public class ToastUtils {

    public static void showToast(final String msg) {
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ZeusSDK.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

/*
 * Watches connectivity broadcasts and starts authentication again when the network comes back
 * while the user is not authenticated. register creates a receiver and attaches it to the SDK
 * context, and unregister detaches it and drops the reference. The receiver compares each new
 * availability reading with the last one, kept in a static flag.
 */
package com.zeus.core.impl.common.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.common.auth.AuthManager;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.log.api.LogUtils;

/**
 * 网络状态管理
 */
public class NetworkStateManager {

    private static final String TAG = NetworkStateManager.class.getName();

    /**
     * Starts as true, so authentication is triggered only by a change from unavailable to
     * available, never by a first broadcast that reports the network as up.
     */
    private static boolean sNetworkAvailable = true;
    private static NetworkStateBroadcastReceiver sReceiver;

    public static void register() {
        LogUtils.d(TAG, "[network state listener] register");
        sReceiver = new NetworkStateBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        Context context = ZeusSDK.getInstance().getContext();
        // With no SDK context the receiver is still created and stored but never registered, so no
        // broadcasts arrive.
        if (context != null) {
            context.registerReceiver(sReceiver, intentFilter);
        }
    }

    public static void unregister() {
        LogUtils.d(TAG, "[network state listener] unregister");
        if (sReceiver != null) {
            Context context = ZeusSDK.getInstance().getContext();
            if (context != null) {
                context.unregisterReceiver(sReceiver);
            }
        }
        sReceiver = null;
    }

    public static class NetworkStateBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                LogUtils.d(TAG, "[network state change] ");
                boolean networkAvailable = NetworkUtils.isNetworkAvailable(ZeusSDK.getInstance().getContext());
                LogUtils.d(TAG, "[network state is available] " + networkAvailable);
                // 网络不可用变为可用 && 没有认证，自动发起认证
                if (!sNetworkAvailable && networkAvailable && !AuthManager.isAuth()) {
                    AuthManager.auth();
                }
                // Stored after the check, so the next broadcast is compared against this reading.
                sNetworkAvailable = networkAvailable;
            }
        }
    }
}

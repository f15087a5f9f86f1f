/*
 * Holds the static state for the cash-out UI: a single local broadcast receiver, a guard flag for
 * the main dialog, and the ad listener passed to it. init registers the receiver and destroy
 * unregisters it. The send methods broadcast start, success and failure events with the item and
 * order id under the same action the receiver listens for. The showCashOutUI overloads either
 * start ZeusDialogActivity from the SDK context or open CashOutMainUIDialog directly on a given
 * Activity. Listeners added before init, or after destroy, are dropped.
 */
package com.zeus.cash.impl.core.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.zeus.cash.api.OnCashOutStateListener;
import com.zeus.cash.api.entity.CashOutItemInfo;
import com.zeus.cash.impl.core.CashOutManager;
import com.zeus.cash.impl.core.ui.main.dialog.CashOutMainUIDialog;
import com.zeus.cash.impl.core.ui.receiver.CashOutCallbackReceiver;
import com.zeus.cash.impl.ifc.ICashOutUIAdListener;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.activity.ZeusDialogActivity;
import com.zeus.log.api.LogUtils;

import java.util.ArrayList;

public class CashOutShowUIManager {

    private static final String TAG = CashOutManager.class.getName();

    /**
     * True while a main dialog opened here is on screen. It is cleared only when that dialog
     * reports onFinish, so if onFinish never comes, every later showCashOutMainDialog call returns
     * without showing anything.
     */
    private static boolean sShowing = false;

    private static Context sContext;

    private static ICashOutUIAdListener sCashOutUIAdListener;

    /**
     * Non-null only between init and destroy. It doubles as the "already registered" marker, so
     * repeated init calls do not register a second receiver.
     */
    public static CashOutCallbackReceiver sReceiver;

    /**
     * Stores the context even when a receiver already exists, then registers a new receiver for
     * "cash_out_callback_action" only if none is held. A null context skips registration, which
     * leaves addOnCashOutStateListener a no-op.
     */
    public static void init(Context context) {
        sContext = context;
        if (sContext != null && sReceiver == null) {
            sReceiver = new CashOutCallbackReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("cash_out_callback_action");
            LocalBroadcastManager.getInstance(sContext).registerReceiver(sReceiver, intentFilter);
            LogUtils.d(TAG, "[cash out listener receiver register] ");
        }

    }

    public static void destroy() {
        if (sContext != null && sReceiver != null) {
            LocalBroadcastManager.getInstance(sContext).unregisterReceiver(sReceiver);
            LogUtils.d(TAG, "[cash out listener receiver unregister] ");
        }
        // Cleared even when the context was null, so the next init with a valid context registers
        // a fresh receiver.
        sReceiver = null;
    }

    /**
     * Listeners live in the receiver, not in this class, so a listener added before init is
     * silently lost.
     */
    public static void addOnCashOutStateListener(OnCashOutStateListener onCashOutStateListener) {
        if (sReceiver != null) {
            sReceiver.addCashOutStateListener(onCashOutStateListener);
        }
    }

    /**
     * Each send method builds an intent with the shared action and an "event_type" extra, which
     * tells the receiver which event this is. LocalBroadcastManager delivers it only inside this
     * process, to receivers such as the one registered in init.
     */
    public static void sendCashOutStart(Context context, CashOutItemInfo cashOutItemInfo, String orderId) {
        Intent intent = new Intent();
        intent.setAction("cash_out_callback_action");
        intent.putExtra("event_type", "cash_out_request_start");
        intent.putExtra("extra_cash_out_info", cashOutItemInfo);
        intent.putExtra("extra_cash_out_order_id", orderId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendCashOutSuccess(Context context, CashOutItemInfo cashOutItemInfo, String orderId) {
        Intent intent = new Intent();
        intent.setAction("cash_out_callback_action");
        intent.putExtra("event_type", "cash_out_success");
        intent.putExtra("extra_cash_out_info", cashOutItemInfo);
        intent.putExtra("extra_cash_out_order_id", orderId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Same as the other events, plus the error code and message extras.
     */
    public static void sendCashOutFailed(Context context, int code, String msg, CashOutItemInfo cashOutItemInfo, String orderId) {
        Intent intent = new Intent();
        intent.setAction("cash_out_callback_action");
        intent.putExtra("event_type", "cash_out_failed");
        intent.putExtra("extra_cash_out_info", cashOutItemInfo);
        intent.putExtra("extra_cash_out_order_id", orderId);
        intent.putExtra("extra_code", code);
        intent.putExtra("extra_msg", msg);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Used when no Activity is at hand. The dialog is hosted by ZeusDialogActivity, selected
     * through TYPE_CASH_OUT. FLAG_ACTIVITY_NEW_TASK is required because the SDK context may not be
     * an Activity. The call does nothing if the SDK has no context yet.
     */
    public static void showCashOutUI(int cashOutAllCoin, ArrayList<CashOutItemInfo> cashOutItemList) {
        Context context = ZeusSDK.getInstance().getContext();
        if (context != null) {
            Intent intent = new Intent();
            intent.setClass(context, ZeusDialogActivity.class);
            intent.putExtra("DIALOG_TYPE", ZeusDialogActivity.TYPE_CASH_OUT);
            intent.putExtra("CASH_OUT_AMOUNT", cashOutAllCoin);
            intent.putParcelableArrayListExtra("CASH_OUT_ITEM_LIST", cashOutItemList);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void showCashOutUI(Activity activity, int cashOutAllCoin, ArrayList<CashOutItemInfo> cashOutItemList) {
        showCashOutMainDialog(activity, cashOutAllCoin, cashOutItemList, null);
    }

    public static void showCashOutMainDialog(Activity activity, int cashOutAllCoin, ArrayList<CashOutItemInfo> cashOutItemList, final OnCashOutCallback callback) {
        // Drops the request while a dialog is already showing, so that repeated calls cannot stack
        // several main dialogs.
        if (sShowing) {
            return;
        }
        sShowing = true;
        // The ad listener is read now, so setICashOutUIAdListener must be called before showing
        // for it to take effect in this dialog.
        CashOutMainUIDialog cashOutMainUIDialog =
            new CashOutMainUIDialog(activity, cashOutAllCoin, cashOutItemList, sCashOutUIAdListener, new OnCashOutCallback() {
                @Override
                public void onFinish() {
                    if (callback != null) {
                        callback.onFinish();
                    }
                    // Reset after the caller's callback, so a callback that reopens the dialog
                    // from inside onFinish is still ignored.
                    sShowing = false;
                }
            });
        cashOutMainUIDialog.show();
    }

    public static void setICashOutUIAdListener(ICashOutUIAdListener cashOutUIAdListener) {
        sCashOutUIAdListener = cashOutUIAdListener;
    }

    public interface OnCashOutCallback {
        void onFinish();
    }
}

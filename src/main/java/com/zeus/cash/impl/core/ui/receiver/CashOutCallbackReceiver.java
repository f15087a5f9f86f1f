/*
 * Receives cash-out progress broadcasts and relays them to one registered state listener. Each
 * intent must carry the fixed action. Its event type then selects request-start, success or
 * failure. The attached item info and order id are passed along in every case, with a code and
 * message added for failures. Intents with another action or an unknown event type are ignored.
 */
package com.zeus.cash.impl.core.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zeus.cash.api.OnCashOutStateListener;
import com.zeus.cash.api.entity.CashOutItemInfo;
import com.zeus.log.api.LogUtils;

/**
 * 提现中心回调广播
 */
public final class CashOutCallbackReceiver extends BroadcastReceiver {

    private static final String TAG = CashOutCallbackReceiver.class.getName();

    /**
     * Only one listener is held; each call to addCashOutStateListener replaces the previous one,
     * and passing null stops delivery.
     */
    private OnCashOutStateListener mListener;

    /**
     * 提现中心流程回调事件，供外部监听提现流程
     */
    public static final String EVENT_TYPE = "event_type";

    /**
     * CashOutCallbackReceiver action
     */
    public static final String ACTION = "cash_out_callback_action";

    /**
     * 事件类型：提现请求开始事件
     */
    public static final String TYPE_REQUEST_START = "cash_out_request_start";

    /**
     * 事件类型：提现请求成功事件
     */
    public static final String TYPE_SUCCESS = "cash_out_success";

    /**
     * 事件类型：提现请求失败事件
     */
    public static final String TYPE_FAILED = "cash_out_failed";


    /**
     * Failure code, read only for TYPE_FAILED events.
     */
    public static final String EXTRA_CODE = "extra_code";

    public static final String EXTRA_MSG = "extra_msg";

    /**
     * 当前提交的提现项信息
     */
    public static final String EXTRA_CASH_OUT_INFO = "extra_cash_out_info";

    /**
     * 订单号
     */
    public static final String EXTRA_CASH_OUT_ORDER_ID = "extra_cash_out_order_id";

    /**
     * 设置提现中心流程监听
     */
    public void addCashOutStateListener(OnCashOutStateListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String eventType = intent.getStringExtra(EVENT_TYPE);
        if (ACTION.equals(action)) {
            CashOutItemInfo cashOutItemInfo = intent.getParcelableExtra(EXTRA_CASH_OUT_INFO);
            String orderId = intent.getStringExtra(EXTRA_CASH_OUT_ORDER_ID);
            // Events are logged even when no listener is set; only the listener calls are skipped.
            LogUtils.d(TAG, "[cash out onReceive event] " + eventType);
            LogUtils.d(TAG, "[cash out onReceive info] " + cashOutItemInfo);
            LogUtils.d(TAG, "[cash out onReceive order] " + orderId);
            if (TYPE_SUCCESS.equals(eventType)) {
                if (mListener != null) {
                    mListener.onCashOutSuccess(cashOutItemInfo, orderId);
                }
            } else if (TYPE_REQUEST_START.equals(eventType)) {
                if (mListener != null) {
                    mListener.onCashOutRequestStart(cashOutItemInfo, orderId);
                }
            } else if (TYPE_FAILED.equals(eventType)) {
                // A failure without EXTRA_CODE reaches the listener as code -1, and a missing
                // message arrives as null.
                int code = intent.getIntExtra(EXTRA_CODE, -1);
                String msg = intent.getStringExtra(EXTRA_MSG);
                LogUtils.d(TAG, "[cash out onReceive code] " + code);
                LogUtils.d(TAG, "[cash out onReceive msg] " + msg);
                if (mListener != null) {
                    mListener.onCashOutFailed(code, msg, cashOutItemInfo, orderId);
                }
            }
        }
    }
}

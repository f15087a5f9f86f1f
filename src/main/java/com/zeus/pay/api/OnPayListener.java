/*
 * Payment result callback: an order on success, or a code and a message.
 */
package com.zeus.pay.api;

import com.zeus.pay.api.entity.PayOrderInfo;

/**
 * 支付回调
 */
public interface OnPayListener {
    void onPaySuccess(PayOrderInfo payOrderInfo);

    void onPayFailed(int code, String msg);
}

/*
 * Follows one cash-out: a start callback with the chosen tier and order id, then success, or
 * failure with a code and message.
 */
package com.zeus.cash.api;

import com.zeus.cash.api.entity.CashOutItemInfo;

/**
 * 提现中心流程监听
 */
public interface OnCashOutStateListener {
    void onCashOutRequestStart(CashOutItemInfo cashOutItemInfo, String orderId);

    void onCashOutSuccess(CashOutItemInfo cashOutItemInfo, String orderId);

    void onCashOutFailed(int code, String msg, CashOutItemInfo cashOutItemInfo, String orderId);
}

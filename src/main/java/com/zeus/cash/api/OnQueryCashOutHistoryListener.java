/*
 * Receives a list of past cash-out orders, or a failure code and message.
 */
package com.zeus.cash.api;

import com.zeus.cash.api.entity.CashOutOrderInfo;

import java.util.List;

/**
 * 提现记录查询回调
 */
public interface OnQueryCashOutHistoryListener {
    void onSuccess(List<CashOutOrderInfo> cashOutOrderInfoList);

    void onFailed(int code, String msg);
}

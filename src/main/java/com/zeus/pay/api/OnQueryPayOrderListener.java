/*
 * Callback for an order query: a list on success, or a code and a message.
 */
package com.zeus.pay.api;

import com.zeus.pay.api.entity.PayOrderInfo;

import java.util.List;

/**
 * 查询未完成订单回调
 */
public interface OnQueryPayOrderListener {
    void onQuerySuccess(List<PayOrderInfo> payOrderInfoList);

    void onQueryFailed(int code, String msg);
}

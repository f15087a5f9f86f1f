/*
 * Result callback for a cash-out, given the cash-out info on both outcomes.
 */
package com.zeus.cash.api;

import com.zeus.cash.api.entity.CashOutInfo;

/**
 * 提现回调
 */
public interface OnCashOutListener {
    void onSuccess(CashOutInfo cashOutInfo);

    void onFailed(int code, String msg, CashOutInfo cashOutInfo);
}

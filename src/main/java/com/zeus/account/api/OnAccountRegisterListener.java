/*
 * Receives the outcome of account registration: an AccountInfo on success, or a code and message.
 */
package com.zeus.account.api;

import com.zeus.account.api.entity.AccountInfo;

/**
 * 账号注册回调
 */
public interface OnAccountRegisterListener {
    void onAccountRegisterSuccess(AccountInfo accountInfo);

    /**
     * @param code 14001 取消注册，14002 注册失败
     */
    void onAccountRegisterFailed(int code, String msg);
}

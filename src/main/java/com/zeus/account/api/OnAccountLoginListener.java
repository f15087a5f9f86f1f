/*
 * Receives the outcome of an account login: an AccountInfo on success, or a code and message.
 */
package com.zeus.account.api;

import com.zeus.account.api.entity.AccountInfo;

/**
 * 账号登录回调
 */
public interface OnAccountLoginListener {
    void onAccountLoginSuccess(AccountInfo accountInfo);

    /**
     * @param code 14003 取消登录，14004 登录失败
     */
    void onAccountLoginFailed(int code, String msg);
}

package com.zeus.user.api;

import com.zeus.user.api.entity.UserInfo;

/**
 * 登录回调
 */
public interface OnLoginListener {
    /**
     * 登录成功
     *
     * @param userInfo 用户信息
     */
    void onLoginSuccess(UserInfo userInfo);

    /**
     * 登录失败
     *
     * @param code 错误码
     * @param msg  错误信息
     */
    void onLoginFailed(int code, String msg);
}

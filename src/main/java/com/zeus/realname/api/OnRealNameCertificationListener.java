package com.zeus.realname.api;

/**
 * 实名认证回调
 */
public interface OnRealNameCertificationListener {
    /**
     * 实名认证成功
     *
     * @param age 玩家年龄
     */
    void onCertificationSuccess(int age);

    /**
     * 实名认证失败
     *
     * @param code 错误码
     */
    void onCertificationFailed(int code);
}

/*
 * Reports a certified player's age, or a failure with no reason given.
 */
package com.zeus.user.impl.ifc;

/**
 * 渠道实名认证回调
 */
public interface OnChannelRealNameCertificationListener {
    /**
     * @param age 玩家年龄
     */
    void onCertificationSuccess(int age);

    void onCertificationFailed();
}

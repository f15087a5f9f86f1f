package com.zeus.policy.api;

/**
 * 隐私政策回调
 */
public interface OnPrivacyPolicyListener {
    /**
     * 同意隐私政策
     */
    void onAccept();

    /**
     * 拒绝隐私政策
     */
    void onRefuse();
}

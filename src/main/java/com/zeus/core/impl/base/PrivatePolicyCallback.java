/*
 * Callback fired once the user agrees to the privacy policy.
 */
package com.zeus.core.impl.base;

/**
 * 隐私协议同意回调
 */
public interface PrivatePolicyCallback {
    void onPrivacyPolicyAgree();
}

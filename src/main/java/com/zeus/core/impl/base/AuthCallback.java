/*
 * Callback signalling that authorization succeeded.
 */
package com.zeus.core.impl.base;

/**
 * 授权成功回调
 */
public interface AuthCallback {
    void onAuthSuccess();
}

/*
 * Result of redeeming a code: the product id on success, or a code and message on failure.
 */
package com.zeus.cdkey.api;

/**
 * 兑换码使用回调
 */
public interface OnUseCdKeyListener {
    void onSuccess(String productId);

    void onFailed(int code, String message);
}

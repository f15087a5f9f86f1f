/*
 * Generic callback carrying either a typed result or an error code and message.
 */
package com.zeus.core.impl.base.net;

/**
 * 通用结果回调
 */
public interface Callback<T> {
    void onSuccess(T t);

    void onFailed(int code, String msg);
}

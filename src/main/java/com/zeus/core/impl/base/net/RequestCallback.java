/*
 * Callback for a network request, delivering either the response text or an error code and
 * message.
 */
package com.zeus.core.impl.base.net;

/**
 * 网络请求回调，onSuccess 返回响应文本
 */
public interface RequestCallback {
    void onSuccess(String data);

    void onFailed(int code, String msg);
}

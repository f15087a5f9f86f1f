/*
 * Network service contract with GET, JSON POST and image loading, each answering asynchronously
 * through a callback, plus init and destroy inherited from IService.
 */
package com.zeus.core.impl.base.net;

import com.zeus.core.impl.base.IService;

import java.util.Map;

/**
 * 网络请求服务（配置项 net_request_service）
 */
public interface INetRequestService extends IService {
    void getRequest(String url, Map<String, String> headers, RequestCallback callback);

    void postRequest(String url, String json, Map<String, String> headers, RequestCallback callback);

    void loadImage(String url, LoadImageListener listener);
}

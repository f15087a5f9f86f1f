/*
 * Routes the SDK's HTTP traffic through a network service taken from the service container, and
 * adds common headers to every request. init stores the application context and looks up the
 * service. The GET and POST entry points both lead to getRequest or postRequest, which hand the
 * URL, the headers from addHeader and a wrapping callback to that service. addHeader builds the
 * Self-Agent and Custom-UA strings once, keeps them in static fields, and adds a token for any URL
 * that is not the user login path. init must run before the first request, because building
 * Custom-UA reads the stored context.
 */
package com.zeus.core.impl.common.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.IService;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.base.net.INetRequestService;
import com.zeus.core.impl.base.net.LoadImageListener;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.common.auth.AuthManager;
import com.zeus.core.impl.common.config.DefaultParamsManager;
import com.zeus.core.impl.common.container.ServiceController;
import com.zeus.core.impl.error.ZeusErrorManager;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.core.impl.utils.UUIDUtils;
import com.zeus.log.api.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求封装管理类
 */
public final class HttpManager {

    private static final String TAG = HttpManager.class.getName();

    /**
     * Fallback host that fixUrl prepends when DefaultParamsManager has no host configured.
     */
    public static final String DEFAULT_HOST = "z.sdkhost.example";
    public static final String TEST_HOST = "test.sdkhost.example";

    // 网络请求返回字段 -- 成功
    public static final int SUCCESS = 1;
    public static final int SERVER_ERROR = 99999;
    public static final int API_ERROR = 99998;

    /**
     * 参数非法
     */
    public static final int PARAMS_ERROR = 10001;
    /**
     * 参数为空
     */
    public static final int PARAMS_IS_NULL = 10002;
    /**
     * 参数类型非法
     */
    public static final int PARAMS_TYPE_ERROR = 10003;

    public static final String GZIP = "gzip";
    public static final String HEADER_CONTENT_ENCODING = "Content-Encoding";
    static final String HEADER_IF_NONE_MATCH = "If-None-Match";
    /**
     * Header names written by addHeader and getExtraHeader; they are put into the map
     * unconditionally, so a caller-supplied value under any of these keys is replaced.
     */
    public static final String TOKEN = "token";
    public static final String SELF_AGENT = "Self-Agent";
    public static final String CUSTOM_UA = "Custom-UA";
    private static final String MASK = "AresSDK";

    /**
     * Shared static state: the service and context are set by init, while the two agent strings
     * are filled on the first addHeader call and then reused for the life of the process.
     */
    private static INetRequestService sNetRequestService;
    private static String sSelfAgent;
    private static String sCustomUA;
    private static Context sContext;

    public static void init(Context context) {
        // Only the application context is kept, so an Activity passed in is not held by this
        // static field.
        sContext = context.getApplicationContext();
        IService service = ServiceController.getInstance().getService("net_request_service");
        LogUtils.d(TAG, "[http init] " + service);
        // If the container has no such service or returns another type, the field keeps its
        // previous value (null before the first success), and every request then fails with code
        // -1.
        if (service instanceof INetRequestService) {
            sNetRequestService = (INetRequestService) service;
        }
    }

    public static Map<String, String> getExtraHeader() {
        // addHeader with a null url adds no token, so the token is added explicitly below, here
        // read with the SDK context rather than sContext; addHeader also creates the agent strings
        // if they are still empty.
        Map<String, String> headers = addHeader(null, null);
        headers.put(SELF_AGENT, sSelfAgent);
        headers.put(CUSTOM_UA, sCustomUA);
        String token = AuthManager.getToken(ZeusSDK.getInstance().getContext());
        headers.put(TOKEN, token);
        return headers;
    }

    /**
     * 根据业务 key 获取请求的地址
     *
     * @param key 业务key
     */
    public static String getUrlByKey(String key) {
        // A null or empty key and a key with no configured entry both yield an empty string, never
        // null, so callers test the result with isEmpty.
        if (!TextUtils.isEmpty(key)) {
            //  默认获取
            return getDefaultUrl(key);
        }
        return "";
    }

    private static String getDefaultUrl(String key) {
        String url = DefaultParamsManager.getUrlEntry(key);
        if (!TextUtils.isEmpty(url)) {
            url = fixUrl(url);
        } else {
            url = "";
        }
        return url;
    }

    /**
     * 修正不完整的 url
     */
    public static String fixUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http")) {
                String host = DefaultParamsManager.getHost();
                if (TextUtils.isEmpty(host)) {
                    host = DEFAULT_HOST;
                }
                url = "https://" + host + url;
            }
        }
        return url;
    }

    public static void sendGetRequest(String url, RequestCallback callback) {
        sendGetRequest(url, null, callback);
    }

    public static void sendGetRequest(String url, Map<String, String> headers,
                                      RequestCallback callback) {
        getRequest(url, headers, callback);
    }

    public static void sendPostRequest(String url, String json, RequestCallback callback) {
        sendPostRequest(url, json, null, callback);
    }

    public static void sendPostRequest(String url, String json, Map<String, String> headers,
                                       RequestCallback callback) {
        postRequest(url, json, headers, callback);
    }

    private static void getRequest(String url, Map<String, String> headers,
                                   RequestCallback callback) {
        if (sNetRequestService != null) {
            // The wrapper forwards each result to the caller and, on failure, also reports the
            // url, code and message to ZeusErrorManager after the caller has been notified; a null
            // callback is tolerated.
            sNetRequestService.getRequest(url, addHeader(url, headers), new RequestCallback() {
                @Override
                public void onSuccess(String data) {
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    if (callback != null) {
                        callback.onFailed(code, msg);
                    }
                    ZeusErrorManager.netError("url=[" + url + "]," + "code=[" + code + "],msg=[" + msg + "]");
                }
            });
        } else {
            // Without a service the caller gets code -1 right away on the calling thread, and
            // nothing is sent to ZeusErrorManager.
            if (callback != null) {
                callback.onFailed(-1, "not found net service");
            }
            LogUtils.e(TAG, "[send request error] not found net service!");
        }
    }

    private static void postRequest(String url, String json, Map<String, String> headers,
                                    RequestCallback callback) {
        if (sNetRequestService != null) {
            // Same wrapping as getRequest, with the JSON body passed through unchanged.
            sNetRequestService.postRequest(url, json, addHeader(url, headers), new RequestCallback() {
                @Override
                public void onSuccess(String data) {
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    if (callback != null) {
                        callback.onFailed(code, msg);
                    }
                    ZeusErrorManager.netError("url=[" + url + "]," + "code=[" + code + "],msg=[" + msg + "]");
                }
            });
        } else {
            if (callback != null) {
                callback.onFailed(-1, "not found net service");
            }
            LogUtils.e(TAG, "[send request error] not found net service!");
        }
    }

    /**
     * The caller's map is filled in place and returned, so a map passed to sendGetRequest or
     * sendPostRequest comes back holding the SDK headers.
     */
    private static Map<String, String> addHeader(String url, Map<String, String> headers) {
        if (headers == null) {
            headers = new HashMap<>();
        }
        if (TextUtils.isEmpty(sSelfAgent)) {
            sSelfAgent = createSelfClient();
        }

        if (TextUtils.isEmpty(sCustomUA)) {
            sCustomUA = createCustomUA();
        }

        headers.put(SELF_AGENT, sSelfAgent);
        headers.put(CUSTOM_UA, sCustomUA);

        // The login endpoint is requested without a token. The match is a substring test, so both
        // relative and fixed-up full URLs are caught, and a null url also skips the token.
        if (url != null && !url.contains(NetConstants.USER_LOGIN)) {
            String token = AuthManager.getToken(sContext);
            headers.put(TOKEN, token);
        }

        return headers;
    }

    /**
     * 获取当前客户端（Client）信息
     */
    private static String createSelfClient() {
        // For OS release 13 this gives "Android13/AresSDK/<manufacturer>/<model>"; the OS version
        // is joined to "Android" with no separator.
        StringBuilder builder = new StringBuilder();
        builder.append("Android");
        builder.append(Build.VERSION.RELEASE);
        builder.append("/");
        builder.append(MASK);
        builder.append("/");
        builder.append(Build.MANUFACTURER);
        builder.append("/");
        builder.append(Build.MODEL);
        LogUtils.d(TAG, "[Self-Agent] " + builder.toString());
        return builder.toString();
    }

    /**
     * 获取当前客户端 UA 头
     */
    private static String createCustomUA() {
        StringBuilder builder = new StringBuilder();
        // Nine slash-separated fields in fixed order: MASK, app key, package name, UUID, SDK
        // version, pay platform, channel id, app version and publish channel. A null String field
        // is appended as the text "null", so the positions don't shift.
        builder.append(MASK);

        builder.append("/");
        builder.append(DefaultParamsManager.getAppKey());

        builder.append("/");
        builder.append(sContext.getPackageName());

        //用户唯一标识
        builder.append("/");
        builder.append(UUIDUtils.getUUID(sContext));

        //sdk 版本号
        builder.append("/");
        // Every 'v' is removed, not only a leading one, so "v1.2.0" becomes "1.2.0".
        builder.append(ZeusSDK.getInstance().getSdkVersionName().replace("v", ""));

        //  支付平台
        builder.append("/");
        builder.append(DefaultParamsManager.getPayPlatform());

        //渠道号
        builder.append("/");
        builder.append(DefaultParamsManager.getChannelId());

        //游戏版本号
        builder.append("/");
        builder.append(AppUtils.handleVersionName(AppUtils.getAppVersionName(sContext)));

        //渠道号，游戏发行渠道
        builder.append("/");
        builder.append(DefaultParamsManager.getPublishChannel());

        LogUtils.d(TAG, "[Custom-UA] " + builder.toString());
        return builder.toString();
    }

    /**
     * The service call is made inside a runOnMainThread runnable, and each result is posted
     * through runOnMainThread again, so the callback always reaches the caller through that
     * method, whatever thread the service answers on.
     */
    public static void loadImage(final String url, final Callback<Bitmap> callback) {
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (sNetRequestService != null) {
                    sNetRequestService.loadImage(url, new LoadImageListener() {
                        @Override
                        public void onSuccess(final Bitmap bitmap) {
                            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onSuccess(bitmap);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailed(final int code, final String msg) {
                            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onFailed(code, msg);
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // This failure is delivered inside the same runnable, so it also arrives
                    // through runOnMainThread; unlike the GET and POST paths, nothing is reported
                    // to ZeusErrorManager here.
                    if (callback != null) {
                        callback.onFailed(-1, "not found net service");
                    }
                    LogUtils.e(TAG, "[send request error] not found net service!");
                }
            }
        });
    }
}

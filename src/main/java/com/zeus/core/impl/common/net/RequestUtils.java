/*
 * Most public static methods here wrap one server endpoint each. They look up the URL by key with
 * HttpManager.getUrlByKey, append encoded query parameters or build a body, and send a GET or POST
 * through HttpManager. The JSON reply is then mapped onto the caller's callback as onSuccess or
 * onFailed with a numeric code. Two reply shapes occur: a Boolean "success" with "message", and an
 * int "code" compared with HttpManager.SUCCESS together with "msg". Transport failures from
 * HttpManager are forwarded unchanged wherever a callback exists; the upload methods take no
 * callback and only log. Shared state is limited to the ZeusSDK singleton, read for context, app
 * key, channel and user, and ZeusCache, from which two uploads delete an entry after a transport
 * failure.
 */
package com.zeus.core.impl.common.net;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zeus.core.api.base.ContentType;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.common.auth.info.AuthResult;
import com.zeus.core.impl.common.auth.info.AuthTokenInfo;
import com.zeus.core.impl.common.encryption.DataEncryption;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.core.impl.utils.Base64Utils;
import com.zeus.core.impl.utils.DeviceUtils;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.core.impl.utils.UUIDUtils;
import com.zeus.log.api.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * A final holder of static request methods with no instance fields. No method here depends on an
 * earlier call, so each request stands alone.
 */
public final class RequestUtils {

    /**
     * The log tag is the fully qualified class name and is shared by every log line below, so
     * filtering on it catches all request traces from this class.
     */
    private static final String TAG = RequestUtils.class.getName();

    /**
     * Logs in with a checksum string, which is URL-encoded into the query of the "user_login"
     * endpoint and posted with no body. When "success" is true, the "data" object is turned into
     * an AuthResult by AuthResult.fromJSON and handed to onSuccess. A false or missing flag gives
     * onFailed(205, message), a parse error gives onFailed(202, exception message), and transport
     * failures keep their own code and message.
     */
    public static void userLogin(String checkSum, final Callback<AuthResult> callback) {
        // 1.获取url
        String url = HttpManager.getUrlByKey("user_login");
        // With no URL configured the method returns silently and the callback is never invoked, so
        // a caller waiting on it gets no answer.
        if (TextUtils.isEmpty(url))
            return;
        // The one-argument URLEncoder.encode uses the platform default charset, unlike the later
        // methods in this class that name UTF-8 explicitly.
        url += "?checksum=" + URLEncoder.encode(checkSum);

        // The body is null because all input travels in the query string, so this POST carries no
        // payload.
        HttpManager.sendPostRequest(url, null, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                // A null response means the transport reported success but gave no text; this is
                // reported as a failure with code 205 rather than passed on.
                if (response != null) {
                    try {
                        LogUtils.d(TAG, "[login response] " + response);
                        JSONObject jsonObject = JSON.parseObject(response);
                        // getBoolean returns a Boolean object that is null when the field is
                        // missing. Checking for null before unboxing keeps a reply without
                        // "success" on the failure branch instead of throwing.
                        Boolean flag = jsonObject.getBoolean("success");
                        if (flag != null && flag) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // The result is forwarded exactly as fromJSON returns it; unlike
                            // userRefresh, there is no null check before onSuccess.
                            AuthResult result = AuthResult.fromJSON(data);
                            if (callback != null)
                                callback.onSuccess(result);
                        } else {
                            String msg = jsonObject.getString("message");
                            LogUtils.e(TAG, "[login failed] " + msg);
                            if (callback != null)
                                callback.onFailed(205, msg);
                        }
                    } catch (Exception e) {
                        // Any exception from parsing or from AuthResult.fromJSON lands here as
                        // code 202 with the exception's message, which may be null. Exceptions
                        // thrown by the caller's own onSuccess are caught too, so a throwing
                        // callback receives onFailed(202, ...) right after its onSuccess.
                        if (callback != null) {
                            callback.onFailed(202, e.getMessage());
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(205, "response is null.");
                    }
                }
            }

            // Transport-level failures keep the code and message HttpManager produced; this method
            // adds no mapping of its own.
            @Override
            public void onFailed(int code, String msg) {
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * Exchanges a refresh token for new token info. isPhoneToken chooses between the
     * "phone_user_refresh" and "user_refresh" endpoints; the token goes URL-encoded into the query
     * and the POST has no body. Replies are parsed as in userLogin, but "data" becomes an
     * AuthTokenInfo, and a null result from AuthTokenInfo.fromJSON is reported as onFailed(205,
     * "data info error").
     */
    public static void userRefresh(String refreshToken, boolean isPhoneToken, final Callback<AuthTokenInfo> callback) {
        String url;
        if (isPhoneToken) {
            //使用手机号获取rt
            url = HttpManager.getUrlByKey("phone_user_refresh");
        } else {//游戏内部获取token
            url = HttpManager.getUrlByKey("user_refresh");
        }
        // An empty endpoint for the chosen key returns without calling the callback.
        if (TextUtils.isEmpty(url)) return;
        url += "?refreshToken=" + URLEncoder.encode(refreshToken);

        HttpManager.sendPostRequest(url, null, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                if (response != null) {
                    try {
                        LogUtils.d(TAG, "[user refresh response] " + response);
                        JSONObject jsonObject = JSON.parseObject(response);
                        Boolean flag = jsonObject.getBoolean("success");
                        if (flag != null && flag) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            AuthTokenInfo authTokenInfo = AuthTokenInfo.fromJSON(data);
                            // Both conditions matter. With a null callback, a null result falls
                            // through to the next check, which also skips, so nothing is reported.
                            // The return ends only this onSuccess, not userRefresh, which has
                            // already returned.
                            if (authTokenInfo == null && callback != null) {
                                callback.onFailed(205, "data info error");
                                return;
                            }
                            if (callback != null) {
                                callback.onSuccess(authTokenInfo);
                            }
                        } else {
                            String msg = jsonObject.getString("message");
                            LogUtils.e(TAG, "[user refresh failed] " + msg);
                            if (callback != null) {
                                callback.onFailed(205, msg);
                            }
                        }
                    } catch (Exception e) {
                        if (callback != null) {
                            callback.onFailed(202, e.getMessage());
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(205, "response is null.");
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * 手机号获取短信
     */
    public static void getPhoneCode(final String checkSum,final Callback<String> callback) {
        // 1.获取url
        String url = HttpManager.getUrlByKey("phone_get_code");
        // Posts the URL-encoded checkSum to the "phone_get_code" endpoint with no body. When no
        // URL is configured it returns silently, without the callback.
        if (TextUtils.isEmpty(url))
            return;
        url += "?checksum=" + URLEncoder.encode(checkSum);

        HttpManager.sendPostRequest(url, null, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                if (response != null) {
                    try {
                        LogUtils.d(TAG, "[get phone code response] " + response);
                        JSONObject jsonObject = JSON.parseObject(response);
                        Boolean flag = jsonObject.getBoolean("success");
                        if (flag != null && flag) {
                            // This method reads no payload from the reply, so success is signalled
                            // with an empty string. A false or missing "success" becomes
                            // onFailed(205, message).
                            if (callback != null)
                                callback.onSuccess("");
                        } else {
                            String msg = jsonObject.getString("message");
                            LogUtils.e(TAG, "[get phone code failed] " + msg);
                            if (callback != null)
                                callback.onFailed(205, msg);
                        }
                    } catch (Exception e) {
                        // Parse errors map to code 202, the same as in userLogin and userRefresh.
                        if (callback != null) {
                            callback.onFailed(202, e.getMessage());
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(205, "response is null.");
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * 手机验证码登录获取凭证
     */
    public static void phoneLogin(final String checkSum, final Callback<AuthResult> callback) {
        // 1.获取url
        String url = HttpManager.getUrlByKey("phone_login");
        // Follows the same flow as userLogin but against "phone_login": checkSum goes URL-encoded
        // into the query, and the "data" object of a successful reply becomes an AuthResult.
        // Failure codes also match: 205 for a refused or null reply, 202 for a parse error.
        if (TextUtils.isEmpty(url))
            return;
        url += "?checksum=" + URLEncoder.encode(checkSum);

        HttpManager.sendPostRequest(url, null, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                if (response != null) {
                    try {
                        LogUtils.d(TAG, "[phone login response] " + response);
                        JSONObject jsonObject = JSON.parseObject(response);
                        Boolean flag = jsonObject.getBoolean("success");
                        if (flag != null && flag) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // fromJSON receives null when "data" is absent, because fastjson's
                            // getJSONObject returns null for a missing key. Whatever fromJSON
                            // returns goes to onSuccess unchecked.
                            AuthResult result = AuthResult.fromJSON(data);
                            if (callback != null)
                                callback.onSuccess(result);
                        } else {
                            String msg = jsonObject.getString("message");
                            LogUtils.e(TAG, "[phone login failed] " + msg);
                            if (callback != null)
                                callback.onFailed(205, msg);
                        }
                    } catch (Exception e) {
                        if (callback != null) {
                            callback.onFailed(202, e.getMessage());
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(205, "response is null.");
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * Redeems a code by checking the network first, then sending cdKey and extra as URL-encoded
     * query parameters in a GET to "use_redeem_code". The server's "message" text is the success
     * value. Every failure after sending, whether refused, unparseable or null, uses code 1102.
     */
    public static void useCdKey(final String cdKey, String extra, final RequestCallback callback) {
        Context context = ZeusSDK.getInstance().getContext();
        // This network check runs before the URL lookup, so with no network the callback gets -4
        // at once and no request is attempted. The context is passed on here without a null test,
        // unlike uploadInfo, which tests it first.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            LogUtils.e(TAG, "[use cd key failed] network unavailable");
            if (callback != null) {
                callback.onFailed(-4, "[use cd key failed] network unavailable");
            }
            return;
        }
        // A null or empty extra becomes "", so the query always contains "&extra=" even when there
        // is nothing to send.
        if (TextUtils.isEmpty(extra)) {
            extra = "";
        }
        String url = HttpManager.getUrlByKey("use_redeem_code");
        // Unlike the network check above, a missing endpoint returns without notifying the
        // callback.
        if (TextUtils.isEmpty(url))
            return;
        url += "?code=" + URLEncoder.encode(cdKey);
        url += "&extra=" + URLEncoder.encode(extra);
        // This endpoint is called with GET, unlike the login methods, which POST.
        HttpManager.sendGetRequest(url, new RequestCallback() {
            @Override
            public void onSuccess(String data) {
                if (data != null) {
                    try {
                        JSONObject jsonObject = JSON.parseObject(data);
                        Boolean result = jsonObject.getBoolean("success");
                        String message = jsonObject.getString("message");
                        LogUtils.i(TAG, "[use cd key result] result=" + result + " ,msg=" + message);
                        if (callback != null) {
                            // Success needs both a true flag and a non-empty message, because the
                            // message itself is what onSuccess delivers. A true flag with an empty
                            // message is reported as onFailed(1102, message). The flag is unboxed
                            // here inside the try, so a reply without "success" ends in the catch
                            // below.
                            if (result && !TextUtils.isEmpty(message)) {
                                callback.onSuccess(message);
                            } else {
                                callback.onFailed(1102, message);
                            }
                        }
                    } catch (Exception e) {
                        // The exception message is logged, then prefixed with the same tag text in
                        // the failure message handed to the caller.
                        LogUtils.e(TAG, "[use cd key exception]" + e.getMessage());
                        if (callback != null) {
                            callback.onFailed(1102, "[use cd key exception]" + e.getMessage());
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(1102, "response is null.");
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * Sends device identifiers and the value from AppUtils.getSign to "upload_crack_info" as a
     * JSON body. It runs only when ZeusSDK.isYunbu() is true, a context exists and the network is
     * available; otherwise, or when no URL is configured, it returns quietly. There is no
     * callback, so the outcome only reaches the log.
     */
    public static void uploadInfo(String extra) {
        if (!ZeusSDK.getInstance().isYunbu())
            return;
        Context context = ZeusSDK.getInstance().getContext();
        if (context == null || !NetworkUtils.isNetworkAvailable(context))
            return;

        // Everything from gathering the identifiers to handing the request to HttpManager sits
        // inside this try. An exception while reading any identifier is therefore logged under
        // "JSONException" and nothing is sent.
        try {
            JSONObject jsonObject = new JSONObject();
            // Each identifier comes from a helper call on the context and is put into the object
            // exactly as the helper returns it.
            jsonObject.put("deviceId", UUIDUtils.getUUID(context));
            jsonObject.put("androidId", DeviceUtils.getAndroidId(context));
            jsonObject.put("imei", DeviceUtils.getIMEI(context));
            jsonObject.put("appSign", AppUtils.getSign(context));
            jsonObject.put("extra", extra);
            LogUtils.d(TAG, "[info] " + jsonObject.toString());
            // The endpoint lookup comes after building the body, so the identifiers are gathered
            // even when no URL is configured.
            String url = HttpManager.getUrlByKey("upload_crack_info");
            if (TextUtils.isEmpty(url))
                return;
            // fastjson's toJSONString turns the object built above into the POST body text.
            HttpManager.sendPostRequest(url, jsonObject.toJSONString(), new RequestCallback() {
                @Override
                public void onSuccess(String data) {
                    LogUtils.d(TAG, "[upload info response] " + data);
                    // Only a non-null reply is inspected, and its result is only logged as success
                    // or failure; no other state changes.
                    if (data != null) {
                        JSONObject jsonObject = JSON.parseObject(data);
                        Boolean flag = jsonObject.getBoolean("success");
                        if (flag) {
                            LogUtils.d(TAG, "[upload info success] ");
                        } else {
                            LogUtils.w(TAG, "[upload info failed] ");
                        }
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    LogUtils.w(TAG, "[upload info failed] code=" + code + " ,msg=" + msg);
                }
            });
        } catch (Exception e) {
            LogUtils.e(TAG, "JSONException", e);
        }
    }

    /**
     * Posts deviceInfo as given to "upload_device_info". Unlike the location and app uploads, the
     * body is not checked for emptiness here, and results are only logged.
     */
    public static void uploadDeviceInfo(String deviceInfo) {
        String url = HttpManager.getUrlByKey("upload_device_info");
        if (TextUtils.isEmpty(url))
            return;

        HttpManager.sendPostRequest(url, deviceInfo, new RequestCallback() {
            @Override
            public void onSuccess(String data) {
                // All reply handling is wrapped, so a non-JSON reply is logged rather than thrown
                // out of the callback.
                try {
                    if (data != null) {
                        JSONObject jsonObject = JSON.parseObject(data);
                        Boolean flag = jsonObject.getBoolean("success");
                        // flag is only logged; string concatenation prints "null" when the field
                        // is absent, and a false flag gets no different treatment from a true one.
                        LogUtils.d(TAG, "[Upload device info result] " + flag);
                    } else {
                        LogUtils.e(TAG, "[Upload device info failed] response is null.");
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "JSONException", e);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                LogUtils.w(TAG, "Upload device info failed." + "code=" + code + "," + "msg=" + msg);
                // On a transport failure, the entry under "core_device_info_md5" is deleted from
                // ZeusCache. Any reply, even one with success false, leaves the entry in place.
                ZeusCache.getInstance().delete("core_device_info_md5");
            }
        });
    }

    /**
     * Posts locationInfo to "upload_location_info"; an empty URL or empty locationInfo skips the
     * request. Results are only logged.
     */
    public static void uploadLocationInfo(String locationInfo) {
        String url = HttpManager.getUrlByKey("upload_location_info");
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(locationInfo))
            return;

        HttpManager.sendPostRequest(url, locationInfo, new RequestCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    if (data != null) {
                        JSONObject jsonObject = JSON.parseObject(data);
                        Boolean flag = jsonObject.getBoolean("success");
                        LogUtils.d(TAG, "[Upload location info result] " + flag);
                    } else {
                        LogUtils.e(TAG, "[Upload location info failed] response is null.");
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "JSONException", e);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                LogUtils.w(TAG, "[Upload location info failed] code=" + code + " ,msg=" + msg);
                // As in uploadDeviceInfo, only a transport failure removes the cached entry, here
                // under "core_location_info_md5".
                ZeusCache.getInstance().delete("core_location_info_md5");
            }
        });
    }

    /**
     * Sends the same request with the same reply logging as uploadLocationInfo, but to
     * "upload_location_info2". Its onFailed only logs and leaves ZeusCache untouched.
     */
    public static void uploadLocationInfo2(String locationInfo) {
        String url = HttpManager.getUrlByKey("upload_location_info2");
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(locationInfo))
            return;

        HttpManager.sendPostRequest(url, locationInfo, new RequestCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    if (data != null) {
                        JSONObject jsonObject = JSON.parseObject(data);
                        Boolean flag = jsonObject.getBoolean("success");
                        // The log text is the same as in uploadLocationInfo, so this line alone
                        // cannot tell the two uploads apart.
                        LogUtils.d(TAG, "[Upload location info result] " + flag);
                    } else {
                        LogUtils.e(TAG, "[Upload location info failed] response is null.");
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "JSONException", e);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                LogUtils.w(TAG, "[Upload location info failed] code=" + code + " ,msg=" + msg);
            }
        });
    }

    /**
     * Posts appInfo to "upload_app_info_zip" through the sendPostRequest overload that takes extra
     * headers. An empty URL or empty appInfo skips the request, and results are only logged.
     */
    public static void uploadAppInfo(String appInfo) {
        String url = HttpManager.getUrlByKey("upload_app_info_zip");
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(appInfo))
            return;

        Map<String, String> extraHeader = new HashMap<>();
        // The header declares the body as gzip-encoded. Nothing in this method compresses appInfo;
        // it is handed to HttpManager as given.
        extraHeader.put("Content-Encoding", "gzip");
        HttpManager.sendPostRequest(url, appInfo, extraHeader, new RequestCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    if (data != null) {
                        JSONObject jsonObject = JSON.parseObject(data);
                        Boolean flag = jsonObject.getBoolean("success");
                        LogUtils.d(TAG, "[Upload app info result] " + flag);
                    } else {
                        LogUtils.e(TAG, "[Upload app info failed] response is null.");
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "JSONException", e);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                LogUtils.w(TAG, "[Upload app info failed] code=" + code + " ,msg=" + msg);
            }
        });
    }

    /**
     * Posts orderInfo to "payment_order" and, on success, hands the reply's "data" field, read as
     * a string, to the callback. Codes: -1 when no URL is configured (reported before sending), -3
     * for a refused or unparseable reply, and -2 for a null reply.
     */
    public static void orderToServer(final String orderInfo, final RequestCallback callback) {
        String url = HttpManager.getUrlByKey("payment_order");
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onFailed(-1, "url is null.");
            }
            return;
        }
        HttpManager.sendPostRequest(url, orderInfo, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtils.d(TAG, "[order to server response] " + response);
                if (response != null) {
                    try {
                        JSONObject jsonObject = JSON.parseObject(response);
                        Boolean flag = jsonObject.getBoolean("success");
                        if (flag != null && flag) {
                            // getString returns the field as text, so a "data" object is passed
                            // along as its JSON string. A missing field yields null, which is
                            // still delivered as success.
                            String data = jsonObject.getString("data");
                            if (callback != null) {
                                callback.onSuccess(data);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailed(-3, jsonObject.getString("message"));
                            }
                        }
                    } catch (Exception e) {
                        // The callback is notified before the exception is logged, and a parse
                        // error shares code -3 with a server refusal.
                        if (callback != null) {
                            callback.onFailed(-3, e.getMessage());
                        }
                        LogUtils.e(TAG, "JSONException", e);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(-2, "response is null.");
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * Fetches "load_user_portrait" with a GET and no query parameters, and delivers the reply's
     * "data" as a fastjson JSONObject. A missing URL returns without calling the callback.
     */
    public static void loadUserPortrait(final Callback<JSONObject> callback) {
        String url = HttpManager.getUrlByKey("load_user_portrait");
        if (TextUtils.isEmpty(url)) {
            return;
        }

        HttpManager.sendGetRequest(url, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (response != null) {
                        LogUtils.d(TAG, "[load user portrait result] " + response);
                        JSONObject jsonObject = JSON.parseObject(response);
                        Boolean flag = jsonObject.getBoolean("success");
                        // Codes: -2 when "success" is not true, with the server's message replaced
                        // by "request failed."; -3 for a missing data object, a null reply or an
                        // exception.
                        if (flag != null && flag) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (data != null) {
                                if (callback != null) {
                                    callback.onSuccess(data);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailed(-3, "data is null.");
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailed(-2, "request failed.");
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(-3, "response is null.");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "JSONException", e);
                    if (callback != null) {
                        callback.onFailed(-3, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * Queries payment status by putting the order id, URL-encoded with the default charset, into a
     * GET to "check_pay_result". The server's "message" is the value in both outcomes: onSuccess
     * when "success" is true, onFailed(-2, message) otherwise.
     */
    public static void queryOrderResult(String orderId, final RequestCallback callback) {
        // 1.获取url
        String url = HttpManager.getUrlByKey("check_pay_result");
        // A missing endpoint returns silently, without the callback.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        url += "?orderId=" + URLEncoder.encode(orderId);

        HttpManager.sendGetRequest(url, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (response != null) {
                        JSONObject jsonObject = JSON.parseObject(response);
                        Boolean isSuccess = jsonObject.getBoolean("success");
                        final String message = jsonObject.getString("message");
                        if (isSuccess != null && isSuccess) {
                            if (callback != null) {
                                callback.onSuccess(message);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailed(-2, message);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(-3, "response is null.");
                        }
                    }
                } catch (Exception e) {
                    // Any parse problem reaches the caller as -3 with the fixed text "data
                    // error.", while the stack trace goes only to the log.
                    LogUtils.e(TAG, "JSONException", e);
                    if (callback != null) {
                        callback.onFailed(-3, "data error.");
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * Passes the caller's URL and callback straight to sendGetRequest, with no parsing or error
     * mapping, so the callback sees HttpManager's raw result. Nothing is sent, and the callback is
     * not called, when isYunbu() is false or the URL is empty.
     */
    public static void getLocationFromAMap(String url, RequestCallback callback) {
        if (!ZeusSDK.getInstance().isYunbu() || TextUtils.isEmpty(url)) {
            return;
        }
        HttpManager.sendGetRequest(url, callback);
    }

    /**
     * Behaves exactly like the method above; the URL comes entirely from the caller, and only the
     * method name differs.
     */
    public static void getLocationFromQQ(String url, RequestCallback callback) {
        if (!ZeusSDK.getInstance().isYunbu() || TextUtils.isEmpty(url)) {
            return;
        }
        HttpManager.sendGetRequest(url, callback);
    }

    /**
     * 同步自动登录的新老用户
     *
     * @param thirdPlat 平台
     * @param thirdId   平台给sdk的id
     * @param autoId    自动登录的id
     */
    public static void syncAutoUser(String thirdPlat, String thirdId, String autoId, RequestCallback callback) {
        // 1.获取url
        String url = HttpManager.getUrlByKey("sync_auto_user");
        // Unlike the login methods, a missing URL is reported as -5. The message appends the url
        // value itself, so it reads "bad url:" followed by nothing or by "null".
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onFailed(-5, "bad url:" + url);
            }
            return;
        }
        // All three ids are URL-encoded with the default charset and joined with "&" in the order
        // thirdPlat, thirdId, autoId.
        url += "?thirdPlat=" + URLEncoder.encode(thirdPlat) + "&thirdId=" + URLEncoder.encode(thirdId) + "&autoId=" + URLEncoder.encode(autoId);

        HttpManager.sendGetRequest(url, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (response != null) {
                        JSONObject jsonObject = JSON.parseObject(response);
                        Boolean isSuccess = jsonObject.getBoolean("success");
                        final String message = jsonObject.getString("message");
                        // Reply handling matches queryOrderResult: "message" goes to onSuccess or
                        // to onFailed(-2, ...), a null reply gives -3, and a parse error gives -3
                        // with "data error.".
                        if (isSuccess != null && isSuccess) {
                            if (callback != null) {
                                callback.onSuccess(message);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailed(-2, message);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(-3, "response is null.");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "JSONException", e);
                    if (callback != null) {
                        callback.onFailed(-3, "data error.");
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * Loads the gift bag list for one account, role and server. The SDK app key and the three
     * arguments, under the query names accountId, roleId and realmId, go into a GET to
     * "load_gift_bag_list". A non-empty "data" string is the success value; failures are -5 for no
     * URL, -2 for a refused, empty or null reply, and -1 for a parse error.
     */
    public static void requestGiftBagList(String ssoid, String roleId, String serverId, final RequestCallback callback) {
        // 1.获取url
        String url = HttpManager.getUrlByKey("load_gift_bag_list");
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onFailed(-5, "request gift bag list failed,url is null");
            }
            return;
        }
        // url,ssoid,roleId,serverId
        try {
            // The += assigns only after the whole right-hand side has been built, so if an
            // encoding call threw, url would keep the bare endpoint and the GET below would go out
            // without parameters. Every Java platform must support UTF-8, so this catch is not
            // expected to run.
            url += "?appKey=" + URLEncoder.encode(ZeusSDK.getInstance().getAppKey(), "UTF-8") + "&accountId=" + URLEncoder.encode(ssoid, "UTF-8") + "&roleId=" + URLEncoder.encode(roleId, "UTF-8") + "&realmId=" + URLEncoder.encode(serverId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpManager.sendGetRequest(url, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (response != null) {
                        JSONObject jsonObject = JSON.parseObject(response);
                        Boolean isSuccess = jsonObject.getBoolean("success");
                        final String message = jsonObject.getString("message");
                        if (isSuccess != null && isSuccess) {
                            String data = jsonObject.getString("data");
                            // A present but empty "data" is treated like a missing one; both give
                            // onFailed(-2, "data is null.").
                            if (!TextUtils.isEmpty(data)) {
                                if (callback != null) {
                                    callback.onSuccess(data);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailed(-2, "data is null.");
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailed(-2, message);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(-2, "response is null.");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "JSONException", e);
                    if (callback != null) {
                        callback.onFailed(-1, "data error.");
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * Confirms a gift bag by putting magicNum, UTF-8 encoded, into a GET to "gift_bag_confirm".
     * Outcomes mirror syncAutoUser, except that a null reply is -2 and a parse error is -1 here.
     */
    public static void giftBagConfirm(String magicNum, final RequestCallback callback) {
        // 1.获取url
        String url = HttpManager.getUrlByKey("gift_bag_confirm");
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onFailed(-5, "gift bag confirm failed,url is null");
            }
            return;
        }
        try {
            // The same build-then-assign rule as in requestGiftBagList applies: if encoding
            // failed, the request would go out without the magicNum parameter.
            url += "?magicNum=" + URLEncoder.encode(magicNum, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpManager.sendGetRequest(url, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (response != null) {
                        JSONObject jsonObject = JSON.parseObject(response);
                        Boolean isSuccess = jsonObject.getBoolean("success");
                        final String message = jsonObject.getString("message");
                        if (isSuccess != null && isSuccess) {
                            if (callback != null) {
                                callback.onSuccess(message);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailed(-2, message);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(-2, "response is null.");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "JSONException", e);
                    if (callback != null) {
                        callback.onFailed(-1, "data error.");
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * Checks a name and ID number against "real_name_certification" with a GET, both UTF-8 encoded
     * into the query as realName and idCard. On success the callback gets the age from the reply's
     * "data". Failures are -5 for no URL, -2 for any refusal or unusable data, and -1 for a parse
     * error.
     */
    public static void realNameCertification(String name, String id, final Callback<Integer> callback) {
        // 1.获取url
        String url = HttpManager.getUrlByKey("real_name_certification");
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onFailed(-5, "certification failed,url is null");
            }
            return;
        }
        // 真实姓名，身份证号
        try {
            url += "?realName=" + URLEncoder.encode(name, "UTF-8") + "&idCard=" + URLEncoder.encode(id, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpManager.sendGetRequest(url, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (response != null) {
                        JSONObject jsonObject = JSON.parseObject(response);
                        Boolean isSuccess = jsonObject.getBoolean("success");
                        final String message = jsonObject.getString("message");
                        // "data" is read before the success check but used only when "success" is
                        // true.
                        String data = jsonObject.getString("data");
                        if (isSuccess != null && isSuccess) {
                            if (!TextUtils.isEmpty(data)) {
                                // data is a JSON string and is parsed a second time here.
                                // getBooleanValue and getIntValue default to false and 0 for
                                // missing fields. So {"isok":true,"age":17} gives onSuccess(17)
                                // and {"isok":true} gives onSuccess(0), while
                                // {"isok":false,"age":20} or {"isok":true,"age":-1} give
                                // onFailed(-2).
                                JSONObject object = JSON.parseObject(data);
                                boolean isok = object.getBooleanValue("isok");
                                int age = object.getIntValue("age");
                                if (!isok || age < 0) {
                                    if (callback != null) {
                                        callback.onFailed(-2, "certification failed");
                                    }
                                    // This return exits only the response callback, and it is what
                                    // keeps onSuccess from running after the failure has been
                                    // reported.
                                    return;
                                }
                                if (callback != null) {
                                    callback.onSuccess(age);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailed(-2, "data is null");
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailed(-2, message);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(-2, "response is null.");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "JSONException", e);
                    if (callback != null) {
                        callback.onFailed(-1, "data error.");
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * Posts body to "upload_pay_order_info"; an empty URL or body skips the request without
     * calling the callback. Success depends on the reply's int "code" matching
     * HttpManager.SUCCESS, and on success the whole reply text, not its "data", goes to onSuccess.
     */
    public static void uploadPayOrderInfo(String body, RequestCallback callback) {
        // 1.获取url
        String url = HttpManager.getUrlByKey("upload_pay_order_info");
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(body)) return;
        // body
        HttpManager.sendPostRequest(url, body, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (response != null) {
                        LogUtils.d(TAG, "[upload pay order info result] " + response);
                        JSONObject jsonObject = JSON.parseObject(response);
                        // getIntValue yields 0 for a missing "code", so a reply without that field
                        // counts as success only if HttpManager.SUCCESS is 0.
                        int code = jsonObject.getIntValue("code");
                        if (code == HttpManager.SUCCESS) {
                            if (callback != null) {
                                callback.onSuccess(response);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailed(-2, "request failed.");
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(-3, "response is null.");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "JSONException", e);
                    if (callback != null) {
                        callback.onFailed(-3, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * Requests a cash-out by posting body to "zeus_cash_out". A missing URL or body is reported as
     * -1 before sending. When code equals SUCCESS, the reply's "data" text, possibly null, goes to
     * onSuccess; otherwise the result is onFailed(-2, msg). A null reply or a parse error gives
     * -3.
     */
    public static void cashOut(String body, final RequestCallback callback) {
        String url = HttpManager.getUrlByKey("zeus_cash_out");
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(body)) {
            if (callback != null) {
                callback.onFailed(-1, "url is null or req params is null.");
            }
            return;
        }
        // body
        HttpManager.sendPostRequest(url, body, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (response != null) {
                        LogUtils.d(TAG, "[cash out response] " + response);
                        JSONObject jsonObject = JSON.parseObject(response);
                        int code = jsonObject.getIntValue("code");
                        // These code-based endpoints use the "msg" key, not the "message" key read
                        // by the Boolean-style methods above.
                        final String msg = jsonObject.getString("msg");
                        if (code == HttpManager.SUCCESS) {
                            String data = jsonObject.getString("data");
                            if (callback != null) {
                                callback.onSuccess(data);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailed(-2, msg);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(-3, "response is null.");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "JSONException", e);
                    if (callback != null) {
                        callback.onFailed(-3, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * Fetches the cash-out history for the current app key and channel name, both UTF-8 encoded
     * into a GET to "zeus_cash_out_history". A non-empty "data" string is the success value.
     */
    public static void queryCashOutHistory(final RequestCallback callback) {
        // 1.获取url
        String url = HttpManager.getUrlByKey("zeus_cash_out_history");
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onFailed(-1, "url is null.");
            }
            return;
        }
        try {
            // url
            url += "?appKey=" + URLEncoder.encode(ZeusSDK.getInstance().getAppKey(), "UTF-8") + "&channel=" +
                    URLEncoder.encode(ZeusSDK.getInstance().getChannelName(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpManager.sendGetRequest(url, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (response != null) {
                        LogUtils.d(TAG, "[query cash out history response] " + response);
                        JSONObject jsonObject = JSON.parseObject(response);
                        int code = jsonObject.getIntValue("code");
                        String msg = jsonObject.getString("msg");
                        if (code == HttpManager.SUCCESS) {
                            String data = jsonObject.getString("data");
                            if (!TextUtils.isEmpty(data)) {
                                if (callback != null) {
                                    callback.onSuccess(data);
                                }
                            } else {
                                if (callback != null) {
                                    // Failures here forward the server's own code. In this
                                    // empty-data branch that code equals HttpManager.SUCCESS, so
                                    // callers see the success code inside onFailed; other query
                                    // methods use -2 at this point.
                                    callback.onFailed(code, "data is null");
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailed(code, msg);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(-3, "response is null.");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "JSONException", e);
                    if (callback != null) {
                        callback.onFailed(-3, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * Looks up one cash-out order by putting the app key, the channel and orderId (sent as
     * cpBizNo), UTF-8 encoded, into a GET to "zeus_cash_out_order_query". Non-empty data goes to
     * onSuccess. Failures are -2 for a refusal or empty data, -3 for a null reply or parse error,
     * and -1 for no URL.
     */
    public static void queryCashOutOrderResult(String orderId, final RequestCallback callback) {
        // 1.获取url
        String url = HttpManager.getUrlByKey("zeus_cash_out_order_query");
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onFailed(-1, "url is null.");
            }
            return;
        }
        try {
            // url
            url += "?appKey=" + URLEncoder.encode(ZeusSDK.getInstance().getAppKey(), "UTF-8") + "&channel=" +
                    URLEncoder.encode(ZeusSDK.getInstance().getChannelName(), "UTF-8") + "&cpBizNo=" + URLEncoder.encode(orderId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpManager.sendGetRequest(url, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (response != null) {
                        LogUtils.d(TAG, "[query cash out order response] " + response);
                        JSONObject jsonObject = JSON.parseObject(response);
                        int code = jsonObject.getIntValue("code");
                        String msg = jsonObject.getString("msg");
                        if (code == HttpManager.SUCCESS) {
                            String data = jsonObject.getString("data");
                            if (!TextUtils.isEmpty(data)) {
                                if (callback != null) {
                                    callback.onSuccess(data);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailed(-2, "data is null");
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailed(-2, msg);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(-3, "response is null.");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "JSONException", e);
                    if (callback != null) {
                        callback.onFailed(-3, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * Posts the caller's JSON to "zeus_account_register". A missing URL or empty json gives -5
     * before sending. When code equals SUCCESS, the "data" text goes to onSuccess even if null or
     * empty; otherwise the result is -2 with "msg". A null reply gives -2 and a parse error -1.
     */
    public static void accountRegister(String json, final Callback<String> callback) {
        // 1.获取url
        String url = HttpManager.getUrlByKey("zeus_account_register");
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(json)) {
            if (callback != null) {
                callback.onFailed(-5, "account register failed,url or body is null");
            }
            return;
        }
        // url
        HttpManager.sendPostRequest(url, json, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                // The reply is logged before the null check, so a null reply appears in the log as
                // "null".
                LogUtils.d(TAG, "[account register response] " + response);
                try {
                    if (response != null) {
                        JSONObject jsonObject = JSON.parseObject(response);
                        int code = jsonObject.getIntValue("code");
                        String msg = jsonObject.getString("msg");
                        String data = jsonObject.getString("data");
                        if (code == HttpManager.SUCCESS) {
                            if (callback != null) {
                                callback.onSuccess(data);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailed(-2, msg);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(-2, "response is null.");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "JSONException", e);
                    if (callback != null) {
                        callback.onFailed(-1, "data error.");
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * Handles the request and reply exactly as accountRegister does, with the same code mapping,
     * but against "zeus_account_login".
     */
    public static void accountLogin(String json, final Callback<String> callback) {
        // 1.获取url
        String url = HttpManager.getUrlByKey("zeus_account_login");
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(json)) {
            if (callback != null) {
                callback.onFailed(-5, "account login failed,url or body is null");
            }
            return;
        }
        // url
        HttpManager.sendPostRequest(url, json, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtils.d(TAG, "[account login response] " + response);
                try {
                    if (response != null) {
                        JSONObject jsonObject = JSON.parseObject(response);
                        int code = jsonObject.getIntValue("code");
                        String msg = jsonObject.getString("msg");
                        String data = jsonObject.getString("data");
                        if (code == HttpManager.SUCCESS) {
                            if (callback != null) {
                                callback.onSuccess(data);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailed(-2, msg);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(-2, "response is null.");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "JSONException", e);
                    if (callback != null) {
                        callback.onFailed(-1, "data error.");
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * Queries "zeus_check_version_update" with the app key, channel and app version code in the
     * query. A non-empty "data" string goes to onSuccess. Failures are -1 for no URL, -2 for a
     * refusal or empty data, and -3 for a null reply or parse error.
     */
    public static void checkVersionUpdate(final RequestCallback callback) {
        // 1.获取url
        String url = HttpManager.getUrlByKey("zeus_check_version_update");
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onFailed(-1, "url is null.");
            }
            return;
        }
        // The version code is appended as is, without URLEncoder; only the two string values are
        // encoded.
        try {
            // url
            url += "?appKey=" + URLEncoder.encode(ZeusSDK.getInstance().getAppKey(), "UTF-8") + "&channel=" +
                    URLEncoder.encode(ZeusSDK.getInstance().getChannelName(), "UTF-8") +
                    "&versionCode=" + ZeusSDK.getInstance().getAppVersionCode();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpManager.sendGetRequest(url, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (response != null) {
                        LogUtils.d(TAG, "[check version update response] " + response);
                        JSONObject jsonObject = JSON.parseObject(response);
                        int code = jsonObject.getIntValue("code");
                        String msg = jsonObject.getString("msg");
                        if (code == HttpManager.SUCCESS) {
                            String data = jsonObject.getString("data");
                            if (!TextUtils.isEmpty(data)) {
                                if (callback != null) {
                                    callback.onSuccess(data);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailed(-2, "data is null");
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailed(-2, msg);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(-3, "response is null.");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "JSONException", e);
                    if (callback != null) {
                        callback.onFailed(-3, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * Loads a message for the current app key and channel from "zeus_load_game_message" with a
     * GET, using the same code mapping as checkVersionUpdate except for the length rule below.
     */
    public static void loadGameMessage(final RequestCallback callback) {
        // 1.获取url
        String url = HttpManager.getUrlByKey("zeus_load_game_message");
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onFailed(-1, "url is null.");
            }
            return;
        }
        try {
            // url
            url += "?appKey=" + URLEncoder.encode(ZeusSDK.getInstance().getAppKey(), "UTF-8") + "&channel=" +
                    URLEncoder.encode(ZeusSDK.getInstance().getChannelName(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpManager.sendGetRequest(url, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (response != null) {
                        LogUtils.d(TAG, "[load game message response] " + response);
                        JSONObject jsonObject = JSON.parseObject(response);
                        int code = jsonObject.getIntValue("code");
                        String msg = jsonObject.getString("msg");
                        if (code == HttpManager.SUCCESS) {
                            String data = jsonObject.getString("data");
                            // Besides being non-empty, data must be longer than 10 characters. A
                            // 2-character "{}" or any 10-character value fails with -2 "data is
                            // null", while an 11-character value passes.
                            if (!TextUtils.isEmpty(data) && data.length() > 10) {
                                if (callback != null) {
                                    callback.onSuccess(data);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailed(-2, "data is null");
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailed(-2, msg);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(-3, "response is null.");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "JSONException", e);
                    if (callback != null) {
                        callback.onFailed(-3, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * Queries a certification result by putting the ai value and the app key, both UTF-8 encoded,
     * into a GET to "zeus_real_name_certification_query". Non-empty data goes to onSuccess.
     * Failures are -2 for a refusal or empty data, -3 for a null reply or parse error, and -1 for
     * no URL.
     */
    public static void realNameCertificationResultQuery(String ai, final RequestCallback callback) {
        // 1.获取url
        String url = HttpManager.getUrlByKey("zeus_real_name_certification_query");
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onFailed(-1, "url is null.");
            }
            return;
        }
        try {
            // url
            url += "?appKey=" + URLEncoder.encode(ZeusSDK.getInstance().getAppKey(), "UTF-8") + "&ai=" +
                    URLEncoder.encode(ai, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpManager.sendGetRequest(url, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (response != null) {
                        LogUtils.d(TAG, "[real name certification result query response] " + response);
                        JSONObject jsonObject = JSON.parseObject(response);
                        int code = jsonObject.getIntValue("code");
                        String msg = jsonObject.getString("msg");
                        if (code == HttpManager.SUCCESS) {
                            String data = jsonObject.getString("data");
                            if (!TextUtils.isEmpty(data)) {
                                if (callback != null) {
                                    callback.onSuccess(data);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailed(-2, "data is null");
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailed(-2, msg);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(-3, "response is null.");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "JSONException", e);
                    if (callback != null) {
                        callback.onFailed(-3, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * This overload puts ai, name and the ID number, together with the app key and user id, into
     * one value made by DataEncryption.serverDataEncryption and posts it with no body to
     * "zeus_real_name_certification_verify3". All three arguments must be non-empty, or the
     * callback gets -1 before anything is sent. A refused reply forwards the server's own code and
     * msg.
     */
    public static void realNameCertification(String ai, String name, String id, final RequestCallback callback) {
        // 1.获取url
        String url = HttpManager.getUrlByKey("zeus_real_name_certification_verify3");
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(ai) || TextUtils.isEmpty(name) || TextUtils.isEmpty(id)) {
            if (callback != null) {
                callback.onFailed(-1, "url is null or params error.");
            }
            return;
        }
        // The outer try covers building and encrypting the payload. An exception there is only
        // printed as a stack trace, and the callback is never called.
        try {
            // url
            org.json.JSONObject jsonObject = new org.json.JSONObject();
            jsonObject.put("appKey", ZeusSDK.getInstance().getAppKey());
            jsonObject.put("userId", ZeusSDK.getInstance().getUserId());
            jsonObject.put("ai", ai);
            jsonObject.put("name", name);
            jsonObject.put("idNum", id);
            String realInfo = DataEncryption.serverDataEncryption(jsonObject.toString());
            LogUtils.d(TAG, "[realInfo] " + realInfo);
            // The encrypted string is appended without URLEncoder, so it travels in the query
            // exactly as serverDataEncryption returns it.
            url += "?realInfo=" + realInfo;
            HttpManager.sendPostRequest(url, null, new RequestCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        if (response != null) {
                            LogUtils.d(TAG, "[real name certification response] " + response);
                            JSONObject jsonObject = JSON.parseObject(response);
                            int code = jsonObject.getIntValue("code");
                            String msg = jsonObject.getString("msg");
                            if (code == HttpManager.SUCCESS) {
                                String data = jsonObject.getString("data");
                                if (!TextUtils.isEmpty(data)) {
                                    if (callback != null) {
                                        callback.onSuccess(data);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onFailed(-2, "data is null");
                                    }
                                }
                            } else {
                                // Here the server's code reaches the caller directly, unlike most
                                // code/msg methods, which replace it with -2.
                                if (callback != null) {
                                    callback.onFailed(code, msg);
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailed(-3, "response is null.");
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "JSONException", e);
                        if (callback != null) {
                            callback.onFailed(-3, e.getMessage());
                        }
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    if (callback != null) {
                        callback.onFailed(code, msg);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a JSON body to "zeus_real_name_certification_report" containing the app key, si, bt,
     * ct, di, pi and the send time "ot". si and di must be non-empty, or the callback gets -1
     * before sending. Success carries no data, so onSuccess receives an empty string.
     */
    public static void realNameCertificationReport(String si, int bt, int ct,
                                                   String di, String pi, final RequestCallback callback) {
        // 1.获取url
        String url = HttpManager.getUrlByKey("zeus_real_name_certification_report");
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(si) || TextUtils.isEmpty(di)) {
            if (callback != null) {
                callback.onFailed(-1, "url is null or params error.");
            }
            return;
        }
        try {
            // 去掉"-"后上报
            String trimmedSi = si.replace("-", "");
            // di gets the same treatment as si, with every "-" removed, so a value such as
            // "a1-b2-c3" is sent as "a1b2c3".
            String trimmedDi = di.replace("-", "");
            org.json.JSONObject jsonObject = new org.json.JSONObject();
            jsonObject.put("appKey", ZeusSDK.getInstance().getAppKey());
            jsonObject.put("si", trimmedSi);
            jsonObject.put("bt", bt);
            // ot is the current time in whole seconds because integer division drops the
            // milliseconds; for example, 1234567 ms becomes 1234.
            jsonObject.put("ot", System.currentTimeMillis() / 1000);
            jsonObject.put("ct", ct);
            jsonObject.put("di", trimmedDi);
            // A null or empty pi is sent as "", so the key is always present in the body.
            jsonObject.put("pi", TextUtils.isEmpty(pi) ? "" : pi);

            HttpManager.sendPostRequest(url, jsonObject.toString(), new RequestCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        if (response != null) {
                            LogUtils.d(TAG, "[real name certification report response] " + response);
                            JSONObject jsonObject = JSON.parseObject(response);
                            int code = jsonObject.getIntValue("code");
                            String msg = jsonObject.getString("msg");
                            if (code == HttpManager.SUCCESS) {
                                if (callback != null) {
                                    callback.onSuccess("");
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailed(-2, msg);
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailed(-3, "response is null.");
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "JSONException", e);
                        if (callback != null) {
                            callback.onFailed(-3, e.getMessage());
                        }
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    if (callback != null) {
                        callback.onFailed(code, msg);
                    }
                }
            });
        } catch (Exception e) {
            // As in the certification overload, an exception while building the body is only
            // printed and the callback is not notified.
            e.printStackTrace();
        }
    }

    /**
     * 敏感信息检测
     */
    public static void sensitiveWordsCheck(final String content, ContentType contentType, final RequestCallback callback) {
        // 1.获取url
        String url = HttpManager.getUrlByKey("zeus_sensitive_words_check");
        // All inputs must be present: an empty URL or content, or a null contentType, gives -1
        // before sending.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(content) || contentType == null) {
            if (callback != null) {
                callback.onFailed(-1, "url is null or params error.");
            }
            return;
        }

        try {
            // url
            org.json.JSONObject jsonObject = new org.json.JSONObject();
            jsonObject.put("appKey", ZeusSDK.getInstance().getAppKey());
            jsonObject.put("channel", ZeusSDK.getInstance().getChannelName());
            jsonObject.put("userId", ZeusSDK.getInstance().getUserId());
            // The content is encoded as UTF-8 and then Base64, so any characters reach the server
            // as plain ASCII inside the JSON body.
            jsonObject.put("content", Base64Utils.encode(content.getBytes("UTF-8")));
            // contentType is stored as the enum object itself, and org.json decides its JSON form
            // when the object is turned into text.
            jsonObject.put("bizType", contentType);

            HttpManager.sendPostRequest(url, jsonObject.toString(), new RequestCallback() {
                @Override
                public void onSuccess(String response) {
                    LogUtils.d(TAG, "[sensitive words check response] " + response);
                    try {
                        if (response != null) {
                            JSONObject jsonObject = JSON.parseObject(response);
                            int code = jsonObject.getIntValue("code");
                            String msg = jsonObject.getString("msg");
                            if (code == HttpManager.SUCCESS) {
                                // 敏感词检测通过
                                if (callback != null) {
                                    // On a pass the caller gets back its own unchanged content, so
                                    // onSuccess always carries the text to use, whether original
                                    // or replaced.
                                    callback.onSuccess(content);
                                }
                            } else if (code == 36001) {
                                // 包含敏感词, 使用脱敏后的内容
                                // data:{“replacedContent”:"脱敏后内容"}
                                JSONObject data = jsonObject.getJSONObject("data");
                                // Code 36001 succeeds only with a non-empty replacedContent; a
                                // missing data object or an empty replacement falls back to
                                // onFailed(-2, msg).
                                if (data != null) {
                                    String replacedContent = data.getString("replacedContent");
                                    if (!TextUtils.isEmpty(replacedContent)) {
                                        if (callback != null) {
                                            callback.onSuccess(replacedContent);
                                        }
                                    } else {
                                        if (callback != null) {
                                            callback.onFailed(-2, msg);
                                        }
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onFailed(-2, msg);
                                    }
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailed(-2, msg);
                                }
                            }
                        } else {
                            if (callback != null) {
                                // Codes here differ from most methods: a null reply is -1, and a
                                // parse error is -3 with a fixed message.
                                callback.onFailed(-1, "response is null.");
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "JSONException", e);
                        if (callback != null) {
                            callback.onFailed(-3, "json parse exception");
                        }
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    if (callback != null) {
                        callback.onFailed(code, msg);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据发行商查询对应的参数
     */
    public static void loadPublisherExtraParams(final RequestCallback callback) {
        // 1.获取url
        String url = HttpManager.getUrlByKey("zeus_load_publisher_extra_params");
        // Loads extra parameters for the app key and the game publisher from ZeusSDK, both UTF-8
        // encoded into a GET to "zeus_load_publisher_extra_params". Non-empty data goes to
        // onSuccess. Failures are -1 for no URL, -2 for a refusal, empty data or null reply, and
        // -3 for a parse error.
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onFailed(-1, "url is null.");
            }
            return;
        }
        try {
            // url
            url += "?appKey=" + URLEncoder.encode(ZeusSDK.getInstance().getAppKey(), "UTF-8") + "&publisher=" +
                    URLEncoder.encode(ZeusSDK.getInstance().getGamePublisher(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpManager.sendGetRequest(url, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (response != null) {
                        LogUtils.d(TAG, "[load publisher extra params response] " + response);
                        JSONObject jsonObject = JSON.parseObject(response);
                        int code = jsonObject.getIntValue("code");
                        String msg = jsonObject.getString("msg");
                        if (code == HttpManager.SUCCESS) {
                            String data = jsonObject.getString("data");
                            if (!TextUtils.isEmpty(data)) {
                                if (callback != null) {
                                    callback.onSuccess(data);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailed(-2, "data is null");
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailed(-2, msg);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(-2, "response is null.");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "JSONException", e);
                    if (callback != null) {
                        callback.onFailed(-3, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        });
    }
    /**
     * 拉取商品id信息
     */
    public static void loadProductIdInfo(final RequestCallback callback) {
        // The isYunbu() gate runs first, so when it is false the method returns without a callback
        // before the URL is even checked.
        if (!ZeusSDK.getInstance().isYunbu()) return;
        // 1.获取url
        String url = HttpManager.getUrlByKey("zeus_load_product_id_info");
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onFailed(-1, "url is null.");
            }
            return;
        }
        // The query carries the app key and the pay platform name from ZeusSDK, sent under the
        // name sdkName.
        try {
            // appKey, sdkName
            url += "?appKey=" + URLEncoder.encode(ZeusSDK.getInstance().getAppKey(), "UTF-8") + "&sdkName=" +
                    URLEncoder.encode(ZeusSDK.getInstance().getPayPlatform(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpManager.sendGetRequest(url, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (response != null) {
                        LogUtils.d(TAG, "[load product id info response] " + response);
                        JSONObject jsonObject = JSON.parseObject(response);
                        int code = jsonObject.getIntValue("code");
                        String msg = jsonObject.getString("msg");
                        if (code == HttpManager.SUCCESS) {
                            String data = jsonObject.getString("data");
                            // Outcomes match loadPublisherExtraParams: non-empty data goes to
                            // onSuccess, -2 covers a refusal, empty data or null reply, and -3
                            // covers parse errors.
                            if (!TextUtils.isEmpty(data)) {
                                if (callback != null) {
                                    callback.onSuccess(data);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailed(-2, "data is null");
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailed(-2, msg);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(-2, "response is null.");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "JSONException", e);
                    if (callback != null) {
                        callback.onFailed(-3, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        });
    }
}

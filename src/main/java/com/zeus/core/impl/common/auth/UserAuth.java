/*
 * Runs login against the server for guest (AUTO) and third-party (THIRD) accounts, and keeps the
 * session token it gets back. autoAuth and thirdAuth each check their preconditions and report any
 * failure to the callback with a code. They then build or reuse an AuthParams and hand it to
 * userAuth. userAuth stamps the app identity fields onto the params, serializes and encrypts them,
 * and sends them with RequestUtils.userLogin. On success it stores the token in the static sToken
 * and in AuthInfoCache, and caches the request params by type. getToken reads sToken and falls
 * back to AuthInfoCache when it is empty.
 */
package com.zeus.core.impl.common.auth;

import android.content.Context;
import android.text.TextUtils;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.common.auth.info.AuthExtraInfo;
import com.zeus.core.impl.common.auth.info.AuthParams;
import com.zeus.core.impl.common.auth.info.AuthResult;
import com.zeus.core.impl.common.auth.info.AuthType;
import com.zeus.core.impl.common.auth.info.ThirdInfo;
import com.zeus.core.impl.common.config.DefaultParamsManager;
import com.zeus.core.impl.common.encryption.DataEncryption;
import com.zeus.core.impl.common.net.RequestUtils;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.core.impl.utils.UUIDUtils;
import com.zeus.log.api.LogUtils;

/**
 * 用户验证模块
 */
public class UserAuth {

    private static final String TAG = UserAuth.class.getName();
    /**
     * Token from the last successful login in this process, shared by every getToken caller. It is
     * overwritten on each login success and filled lazily by getToken.
     */
    private static String sToken;

    /**
     * Guest login, where the first failed check ends the call. No network or no connection gives
     * -4, an empty app key gives 204, and a game that isOfflineGame reports as online gives 201.
     * With a null callback, failures are only logged.
     */
    public static void autoAuth(Context context, Callback<AuthResult> callback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            LogUtils.e(TAG, "[auto login failed] network is unavailable.");
            if (callback != null) {
                callback.onFailed(-4, "[auto login failed] network is unavailable.");
            }
            return;
        }
        if (!NetworkUtils.isNetworkConnected(context)) {
            LogUtils.e(TAG, "[auto login failed] network is not connect.");
            if (callback != null) {
                callback.onFailed(-4, "[auto login failed] network is not connect.");
            }
            return;
        }
        String appKey = DefaultParamsManager.getAppKey();
        if (TextUtils.isEmpty(appKey)) {
            LogUtils.e(TAG, "[auto login failed] app key is null.");
            if (callback != null) {
                callback.onFailed(204, "[auto login failed] app key is null.");
            }
            return;
        }
        if (!DefaultParamsManager.isOfflineGame(context)) {
            LogUtils.d(TAG, "[auto login failed] online game.");
            if (callback != null) {
                callback.onFailed(201, "[auto login failed] online game.");
            }
            return;
        }
        // Params cached from an earlier successful AUTO login are reused, device id included. A
        // fresh set is built only when the cache returns null.
        AuthParams autoAuthParams = AuthInfoCache.getAutoAuthParams(context);
        if (autoAuthParams == null) {
            autoAuthParams = buildAuthParams(context);
        }
        LogUtils.d(TAG, "[login type] " + autoAuthParams.getAuthType());
        userAuth(context, autoAuthParams, callback);
    }

    //内部
    private static AuthParams buildAuthParams(Context context) {
        AuthParams authParams = new AuthParams(AuthType.AUTO);
        authParams.setDeviceId(UUIDUtils.getUUID(context));
        authParams.setUserName("");
        return authParams;
    }


    /**
     * Third-party login. Unlike autoAuth, it checks only network availability, not connection, and
     * does not require an offline game. It fails with 202 only when thirdKey and ext are both
     * empty, so thirdKey "" with ext "abc" still proceeds.
     */
    public static void thirdAuth(Context context, String thirdKey, String thirdName, String ext, Callback<AuthResult> callback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            LogUtils.e(TAG, "[third login failed] network is unavailable.");
            if (callback != null) {
                callback.onFailed(-4, "[third login failed] network is unavailable.");
            }
            return;
        }
        String appKey = DefaultParamsManager.getAppKey();
        if (TextUtils.isEmpty(appKey)) {
            LogUtils.e(TAG, "[third login failed] app key is null.");
            if (callback != null) {
                callback.onFailed(204, "[third login failed] app key is null.");
            }
            return;
        }
        if (TextUtils.isEmpty(thirdKey) && TextUtils.isEmpty(ext)) {
            LogUtils.e(TAG, "[third login failed] third info is null.");
            if (callback != null) {
                callback.onFailed(202, "[third login failed] third info is null.");
            }
            return;
        }
        AuthParams thirdAuthParams = buildThirdAuthParams(context, new ThirdInfo(thirdKey, thirdName), ext);
        if (thirdAuthParams != null) {
            userAuth(context, thirdAuthParams, callback);
        } else {
            LogUtils.e(TAG, "[third login failed] third info is null.");
            if (callback != null) {
                callback.onFailed(202, "[third login failed] third info is null.");
            }
        }
    }

    /**
     * Returns null when thirdInfo is null or when both its key and ext are empty, the same rule
     * thirdAuth applies beforehand. Otherwise it builds THIRD params that carry the third info and
     * extension.
     */
    private static AuthParams buildThirdAuthParams(Context context, ThirdInfo thirdInfo, String ext) {
        AuthParams authParams = null;
        if (thirdInfo != null && !(TextUtils.isEmpty(thirdInfo.getThirdKey()) && TextUtils.isEmpty(ext))) {
            authParams = new AuthParams(AuthType.THIRD);
            authParams.setDeviceId(UUIDUtils.getUUID(context));
            authParams.setUserName("");
            authParams.setThirdInfo(thirdInfo);
            authParams.setExtension(ext);
        }
        return authParams;
    }

    /**
     * Request step shared by both login types. App sign, key, channel id and platform are set on
     * every call, so params loaded from cache are refreshed with current values before sending.
     */
    private static void userAuth(final Context context, final AuthParams authParams, final Callback<AuthResult> callback) {
        authParams.setAppSign(AppUtils.getSign(context));
        authParams.setAppKey(DefaultParamsManager.getAppKey());
        authParams.setChannelId(DefaultParamsManager.getChannelId());
        String thirdPlat = DefaultParamsManager.getPayPlatform();
        // The payment platform "huaweihms" is sent as "huawei". Any other value, null included,
        // passes through unchanged.
        if ("huaweihms".equals(thirdPlat)) {
            thirdPlat = "huawei";
        }
        authParams.setThirdPlat(thirdPlat);
        // Serialization must follow the setters above, because toJSON includes those fields. An
        // empty result fails with 201 and sends nothing.
        String authParamsJson = authParams.toJSON();
        if (TextUtils.isEmpty(authParamsJson)) {
            if (callback != null) {
                callback.onFailed(201, "login data error.");
            }
            return;
        }
        LogUtils.d(TAG, "[login] " + authParamsJson);
        // The server receives the output of DataEncryption, not the plain JSON.
        String checkSum = DataEncryption.serverDataEncryption(authParamsJson);
        LogUtils.d(TAG, "[checksum] " + checkSum);
        RequestUtils.userLogin(checkSum, new Callback<AuthResult>() {
            @Override
            public void onSuccess(AuthResult result) {
                // The token is kept both in memory and through AuthInfoCache, so getToken can
                // recover it when sToken is empty.
                sToken = result.getToken();
                AuthInfoCache.saveToken(context, result.getToken());
                AuthInfoCache.saveRefreshToken(context, result.getRefreshToken());
                AuthInfoCache.saveAuthType(ZeusSDK.getInstance().getContext(), authParams.getAuthType());
                // For AUTO, the appUserId from a cached third-party result is copied onto the new
                // result's extendInfo. This happens only when the cached result has extendInfo,
                // the package and channel names match these literals, and the new result has
                // extendInfo. Any other type calls deleteAutoAuthResult instead.
                if (authParams.getAuthType() == AuthType.AUTO) {
                    AuthResult cacheAuthResult = AuthInfoCache.getThirdAuthResult(context);
                    if (cacheAuthResult != null && cacheAuthResult.getExtendInfo() != null
                            && "com.yunbu.puppyblast.iapppay".equals(context.getPackageName())
                            && "alipay".equals(ZeusSDK.getInstance().getChannelName())) {//兼容老包
                        LogUtils.d(TAG, "[compat old third login info] " + cacheAuthResult.getExtendInfo().toJSON());
                        Long cacheAppUserId = cacheAuthResult.getExtendInfo().getAppUserId();
                        AuthExtraInfo extendInfo = result.getExtendInfo();
                        if (extendInfo != null) {
                            extendInfo.setAppUserId(cacheAppUserId);
                        }
                    }
                } else {
                    AuthInfoCache.deleteAutoAuthResult(context);
                }
                // The params just sent are cached under their type, and autoAuth reads the AUTO
                // copy back on its next call.
                if (authParams.getAuthType() == AuthType.AUTO) {
                    AuthInfoCache.saveAutoAuthParams(context, authParams);
                } else {
                    AuthInfoCache.saveThirdAuthParams(context, authParams);
                }
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            // Server failures pass through with their code and message unchanged.
            @Override
            public void onFailed(int code, String msg) {
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * Returns the in-memory token, reloading it from AuthInfoCache only when it is null or empty.
     * Before any successful login it returns whatever the cache gives.
     */
    public static String getToken(Context context) {
        if (TextUtils.isEmpty(sToken)) {
            sToken = AuthInfoCache.getToken(context);
        }
        return sToken;
    }
}

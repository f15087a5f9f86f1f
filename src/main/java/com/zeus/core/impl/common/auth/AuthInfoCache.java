/*
 * Keeps login state for two login paths, automatic login and channel SDK login, in one private
 * SharedPreferences file and in static fields. Saving a result writes its tokens, then stores its
 * JSON under that path's own key and under a shared key that getUserInfo reads, so whichever path
 * saved last wins there. The static sAuthResult feeds lazily filled caches for user id, app user
 * id, channel user id and user name, and each result save resets those caches so they are
 * recomputed from the new result. clear resets all static state and wipes the whole preference
 * file, tokens and auth type included.
 */
package com.zeus.core.impl.common.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zeus.core.impl.common.auth.info.AuthParams;
import com.zeus.core.impl.common.auth.info.AuthResult;
import com.zeus.core.impl.common.auth.info.AuthType;
import com.zeus.log.api.LogUtils;

/**
 * 渠道登录信息缓存
 */
public class AuthInfoCache {

    private static final String TAG = AuthInfoCache.class.getName();

    /**
     * Every key below lives in this one file, so clear() removes all of them at once.
     */
    private static final String PREF_NAME = "user_pref";
    private static final String KEY_DEFAULT_LOGIN_RESULT = "user_default_login_result";
    private static final String KEY_THIRD_LOGIN_RESULT = "user_third_login_result";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_AUTH_TYPE = "auth_type";

    /**
     * Written by both saveAutoAuthResult and saveThirdAuthResult, so it holds whichever result was
     * saved most recently.
     */
    private static final String KEY_USER_DEFAULT = "user_default";
    /**
     * The params keys are only overwritten by the matching save method or wiped by clear();
     * deleteAutoAuthResult does not touch them.
     */
    private static final String KEY_LOGIN_DATA_DEFAULT = "login_data_default";
    private static final String KEY_LOGIN_DATA_THIRD = "login_data_third";

    /**
     * Lazy caches: 0, "" and null mean not yet computed, and the getters keep retrying while a
     * field holds that value.
     */
    private static long sUserId = 0;
    private static long sAppUserId = 0;
    private static String sChannelUserId = "";
    private static String sUserName = null;

    /**
     * In-memory state for this process only; it is never reloaded from preferences, so it is null
     * after a restart until a save method runs.
     */
    private static AuthResult sAuthResult;
    private static AuthParams sAuthParams;

    /**
     * 保存自动登录-登录结果信息
     *
     * @param context
     * @param result
     */
    public static void saveAutoAuthResult(Context context, AuthResult result) {
        // A null result leaves tokens, caches and stored JSON untouched.
        if (context == null || result == null) {
            return;
        }
        //保存 token
        saveToken(context, result.getToken());
        saveRefreshToken(context, result.getRefreshToken());
        sAuthResult = result;
        // Reset so the getters derive ids and name from the new result instead of returning the
        // previous user's cached values.
        sUserId = 0;
        sAppUserId = 0;
        sChannelUserId = "";
        sUserName = null;
        //保存 用户信息
        String resultStr = result.toJSON();
        // The static fields are already updated at this point, so a null or empty JSON string
        // changes memory but persists nothing.
        if (!TextUtils.isEmpty(resultStr)) {
            SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            // The shared key is written too, replacing any channel result that getUserInfo would
            // otherwise return.
            preferences.edit().putString(KEY_DEFAULT_LOGIN_RESULT, resultStr).putString(KEY_USER_DEFAULT, resultStr).apply();
        }
    }

    /**
     * 获取自动登录-登录结果信息
     *
     * @param context
     * @return
     */
    public static AuthResult getAutoAuthResult(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String savedUserStr = preferences.getString(KEY_DEFAULT_LOGIN_RESULT, "");
        // Logs only whether an entry exists, never its content.
        LogUtils.d(TAG, "[saved's auto login user] " + (TextUtils.isEmpty(savedUserStr) ? "none" : "found"));
        if (!TextUtils.isEmpty(savedUserStr)) {
            try {
                // Parse errors are printed and the method falls through to null, so a corrupt
                // entry behaves like a missing one.
                return AuthResult.fromJSON(JSON.parseObject(savedUserStr));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 删除自动登录-登录结果信息
     *
     * @param context
     */
    public static void deleteAutoAuthResult(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Entries are emptied rather than removed; readers treat "" as absent. The shared key is
        // emptied even if it last held a channel result, while tokens and static fields stay as
        // they are.
        preferences.edit()
                .putString(KEY_DEFAULT_LOGIN_RESULT, "")
                .putString(KEY_USER_DEFAULT, "")
                .apply();
    }

    /**
     * 缓存渠道SDK登录结果
     *
     * @param context
     * @param result
     */
    public static void saveThirdAuthResult(Context context, AuthResult result) {
        if (context == null || result == null) {
            return;
        }
        // Same order as saveAutoAuthResult: tokens first, then the in-memory result and cache
        // reset, then the JSON.
        saveToken(context, result.getToken());
        saveRefreshToken(context, result.getRefreshToken());
        sAuthResult = result;
        sUserId = 0;
        sAppUserId = 0;
        sChannelUserId = "";
        sUserName = null;
        String resultStr = result.toJSON();
        if (!TextUtils.isEmpty(resultStr)) {
            SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            // Writing the shared key here replaces an auto-login result there, so getUserInfo now
            // returns this channel result.
            preferences.edit().putString(KEY_THIRD_LOGIN_RESULT, resultStr).putString(KEY_USER_DEFAULT, resultStr).apply();
        }
    }

    /**
     * 获得缓存的渠道登录用户信息
     *
     * @param context
     * @return
     */
    public static AuthResult getThirdAuthResult(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String savedUserStr = preferences.getString(KEY_THIRD_LOGIN_RESULT, "");
        LogUtils.d(TAG, "[saved's third login user] " + (TextUtils.isEmpty(savedUserStr) ? "none" : "found"));
        if (!TextUtils.isEmpty(savedUserStr)) {
            try {
                return AuthResult.fromJSON(JSON.parseObject(savedUserStr));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 获取用户对象
     *
     * @param context
     * @return
     */
    public static AuthResult getUserInfo(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Returns the result of whichever save ran last, or null after deleteAutoAuthResult
        // emptied it.
        String savedUserStr = preferences.getString(KEY_USER_DEFAULT, "");
        LogUtils.d(TAG, "[saved's old user] " + (TextUtils.isEmpty(savedUserStr) ? "none" : "found"));
        if (!TextUtils.isEmpty(savedUserStr)) {
            try {
                return AuthResult.fromJSON(JSON.parseObject(savedUserStr));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;

    }


    /**
     * 保存自动登录-登录参数信息
     *
     * @param context
     * @param params
     */
    public static void saveAutoAuthParams(Context context, AuthParams params) {
        // Assigned before the context check, so the in-memory params update even without a
        // context; params itself must be non-null because toJSON is called on it.
        sAuthParams = params;
        if (context == null) {
            return;
        }
        String paramsStr = params.toJSON();
        // Only null is rejected here, so an empty string is stored and then reads back as absent
        // in getAutoAuthParams.
        if (paramsStr != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            preferences.edit().putString(KEY_LOGIN_DATA_DEFAULT, paramsStr).apply();
        }
    }

    /**
     * 获取自动登录-登录参数信息
     *
     * @param context
     */
    public static AuthParams getAutoAuthParams(Context context) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            String paramsStr = preferences.getString(KEY_LOGIN_DATA_DEFAULT, "");
            if (!TextUtils.isEmpty(paramsStr)) {
                try {
                    // Like the result readers, a parse failure yields null instead of propagating.
                    return AuthParams.fromJSON(JSON.parseObject(paramsStr));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 保存渠道登录-登录参数信息
     *
     * @param context
     * @param params
     */
    public static void saveThirdAuthParams(Context context, AuthParams params) {
        // Shares sAuthParams with saveAutoAuthParams, so getAuthParams returns whichever params
        // were saved last.
        sAuthParams = params;
        if (context == null) {
            return;
        }
        String paramsStr = params.toJSON();
        if (paramsStr != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            preferences.edit().putString(KEY_LOGIN_DATA_THIRD, paramsStr).apply();
        }
    }

    /**
     * 获取渠道登录-登录参数信息
     *
     * @param context
     */
    public static AuthParams getThirdAuthParams(Context context) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            String paramsStr = preferences.getString(KEY_LOGIN_DATA_THIRD, "");
            if (!TextUtils.isEmpty(paramsStr)) {
                try {
                    return AuthParams.fromJSON(JSON.parseObject(paramsStr));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


    /**
     * 保存用户token
     *
     * @param context
     * @param token
     */
    public static void saveToken(Context context, String token) {
        if (context == null) {
            return;
        }
        // A null or empty token is ignored, leaving the earlier token in place.
        if (!TextUtils.isEmpty(token)) {
            SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            preferences.edit().putString(KEY_TOKEN, token).apply();
        }
    }

    /**
     * 获得用户token
     *
     * @param context
     * @return
     */
    public static String getToken(Context context) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            // Yields "" when no token was saved or after clear(), the same value as for a null
            // context.
            return preferences.getString(KEY_TOKEN, "");
        }
        return "";
    }

    /**
     * 保存用户refreshToken
     *
     * @param context
     * @param refreshToken
     */
    public static void saveRefreshToken(Context context, String refreshToken) {
        if (context == null) {
            return;
        }
        // A null or empty value is ignored, as in saveToken.
        if (!TextUtils.isEmpty(refreshToken)) {
            SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            preferences.edit().putString(KEY_REFRESH_TOKEN, refreshToken).apply();
        }
    }

    /**
     * 获得用户refreshToken
     *
     * @param context
     * @return
     */
    public static String getRefreshToken(Context context) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            return preferences.getString(KEY_REFRESH_TOKEN, "");
        }
        return "";
    }

    /**
     * 保存AuthType
     *
     * @param context
     * @param authType
     */
    public static void saveAuthType(Context context, AuthType authType) {
        if (context == null || authType == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Stored as the String.valueOf text; getAuthType passes that text back to
        // AuthType.valueOf, so reading it back depends on the two matching.
        preferences.edit().putString(KEY_AUTH_TYPE, String.valueOf(authType)).apply();
    }

    /**
     * 获得AuthType
     *
     * @param context
     * @return
     */
    public static AuthType getAuthType(Context context) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            String authType = preferences.getString(KEY_AUTH_TYPE, "");
            if (!TextUtils.isEmpty(authType)) {
                // Unlike the JSON readers, this call is not wrapped in a try, so any exception
                // from valueOf reaches the caller.
                return AuthType.valueOf(authType);
            }
        }
        return null;
    }

    /**
     * Memory only: null before any params save in this process or after clear().
     */
    public static AuthParams getAuthParams() {
        return sAuthParams;
    }

    public static AuthResult getAuthResult() {
        return sAuthResult;
    }

    /**
     * Derived only from the in-memory sAuthResult. Example: a result whose getUserId is null
     * stores 0, which fails the positive test, so the lookup runs again on the next call.
     */
    public static long getUserId(Context context) {
        if (sUserId <= 0 && sAuthResult != null) {
            sUserId = sAuthResult.getUserId() != null ?
                    sAuthResult.getUserId() : 0;

        }
        return sUserId;
    }

    /**
     * Needs both a result and its extend info; otherwise the cached 0 is returned and the lookup
     * is retried later.
     */
    public static long getAppUserId(Context context) {
        if (sAppUserId <= 0
                && sAuthResult != null
                && sAuthResult.getExtendInfo() != null) {
            sAppUserId = sAuthResult.getExtendInfo().getAppUserId() != null ?
                    sAuthResult.getExtendInfo().getAppUserId() : 0;
        }
        return sAppUserId;
    }

    /**
     * Taken from the extend info's SDK user id, with null mapped to "" so the empty check retries
     * it next time.
     */
    public static String getChannelUserId(Context context) {
        if (TextUtils.isEmpty(sChannelUserId)
                && sAuthResult != null
                && sAuthResult.getExtendInfo() != null) {
            sChannelUserId = sAuthResult.getExtendInfo().getSdkUserId() != null ?
                    sAuthResult.getExtendInfo().getSdkUserId() : "";
        }
        return sChannelUserId;
    }

    public static String getUserName(Context context) {
        if (TextUtils.isEmpty(sUserName)
                && sAuthResult != null) {
            // The nickname wins when non-empty. Example: nickName "" and userName "bob" gives
            // "bob"; if both are empty the field stays empty and is recomputed on later calls.
            if (TextUtils.isEmpty(sAuthResult.getNickName())) {
                sUserName = sAuthResult.getUserName();
            } else {
                sUserName = sAuthResult.getNickName();
            }
        }

        return sUserName;
    }

    /**
     * Resets every static field and wipes the entire preference file, including tokens, auth type
     * and both params entries; with a null context only memory is reset.
     */
    public static void clear(Context context){
        sAuthResult = null;
        sAuthParams = null;
        sUserId = 0;
        sAppUserId = 0;
        sChannelUserId = "";
        sUserName = null;
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            preferences.edit().clear().apply();
        }
    }
}

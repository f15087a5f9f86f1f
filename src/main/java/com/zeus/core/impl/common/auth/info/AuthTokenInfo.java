/*
 * Pairs an access token with a refresh token, and is built from JSON only when both are present.
 */
package com.zeus.core.impl.common.auth.info;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

public class AuthTokenInfo {

    private String accessToken;

    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    @Override
    public String toString() {
        return "AuthTokenInfo{" +
                "accessToken='" + accessToken + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                '}';
    }

    /**
     * Returns null for a null object or when either token is null or empty, so a non-null result
     * always has both. For example, {"accessToken":"a"} gives null.
     */
    public static AuthTokenInfo fromJSON(JSONObject jsonObject) {
        if (jsonObject != null) {
            String accessToken = jsonObject.getString("accessToken");
            String refreshToken = jsonObject.getString("refreshToken");
            if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken)) {
                AuthTokenInfo tokenInfo = new AuthTokenInfo();
                tokenInfo.accessToken = jsonObject.getString("accessToken");
                tokenInfo.refreshToken = jsonObject.getString("refreshToken");
                return tokenInfo;
            }
        }
        return null;
    }
}

/*
 * Holds what a successful login returns and maps it to and from JSON: user id, profile fields,
 * access and refresh tokens, and optional extra info. The user name travels under the key "name",
 * not "userName", in both directions.
 */
package com.zeus.core.impl.common.auth.info;

import com.alibaba.fastjson.JSONObject;

public class AuthResult {

    private Long userId;
    private String userName;
    private String phone;
    private String email;
    private String nickName;
    private String token;
    private String refreshToken;
    private AuthExtraInfo extendInfo;

    /**
     * Used only by fromJSON.
     */
    private AuthResult() {
    }

    public AuthResult(String userName, String phone) {
        this.userName = userName;
        this.phone = phone;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public AuthExtraInfo getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(AuthExtraInfo extendInfo) {
        this.extendInfo = extendInfo;
    }

    public static AuthResult fromJSON(JSONObject jsonObject) {
        AuthResult authResult = new AuthResult();
        // getLongValue gives 0 for a missing userId, so a parsed result never has a null userId.
        authResult.userId = jsonObject.getLongValue("userId");
        authResult.userName = jsonObject.getString("name");
        authResult.phone = jsonObject.getString("phone");
        authResult.email = jsonObject.getString("email");
        authResult.nickName = jsonObject.getString("nickName");
        authResult.token = jsonObject.getString("token");
        authResult.refreshToken = jsonObject.getString("refreshToken");
        // extendInfo stays null when the key is absent, and UserAuth checks for null before using
        // it.
        JSONObject extendInfoJo = jsonObject.getJSONObject("extendInfo");
        if (extendInfoJo != null) {
            authResult.extendInfo = AuthExtraInfo.fromJSON(extendInfoJo);
        }
        return authResult;
    }

    public String toJSON() {
        JSONObject response = new JSONObject();
        response.put("userId", userId);
        response.put("name", userName);
        response.put("phone", phone);
        response.put("email", email);
        response.put("nickName", nickName);
        response.put("token", token);
        response.put("refreshToken", refreshToken);
        // The nested info is stored as the string from AuthExtraInfo.toJSON, not as a nested
        // object.
        if (extendInfo != null) {
            response.put("extendInfo", extendInfo.toJSON());
        }
        return response.toString();
    }
}

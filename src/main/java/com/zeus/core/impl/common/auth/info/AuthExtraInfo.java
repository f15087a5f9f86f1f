/*
 * Holds the extra identifiers a login result carries: app user id, SDK user id and extension. It
 * converts them to and from fastjson objects under the keys appUserId, sdkUserId and extension.
 */
package com.zeus.core.impl.common.auth.info;

import com.alibaba.fastjson.JSONObject;

public class AuthExtraInfo {

    /**
     * App用户描述
     */
    private Long appUserId;
    /**
     * SDK用户描述
     */
    private String sdkUserId;
    /**
     * 扩展描述
     */
    private String extension;

    /**
     * Used only by fromJSON, which fills the fields directly.
     */
    private AuthExtraInfo() {
    }

    public AuthExtraInfo(Long appUserId, String sdkUserId, String extension) {
        this.appUserId = appUserId;
        this.sdkUserId = sdkUserId;
        this.extension = extension;
    }

    public Long getAppUserId() {
        return appUserId;
    }

    public void setAppUserId(Long appUserId) {
        this.appUserId = appUserId;
    }

    public String getSdkUserId() {
        return sdkUserId;
    }

    public void setSdkUserId(String sdkUserId) {
        this.sdkUserId = sdkUserId;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public static AuthExtraInfo fromJSON(JSONObject jsonObject) {
        AuthExtraInfo extendInfo = new AuthExtraInfo();
        // getLongValue yields 0 when the key is missing or null, so a parsed object has appUserId
        // 0 rather than null.
        extendInfo.appUserId = jsonObject.getLongValue("appUserId");
        extendInfo.sdkUserId = jsonObject.getString("sdkUserId");
        extendInfo.extension = jsonObject.getString("extension");
        return extendInfo;
    }

    public String toJSON() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("appUserId", appUserId);
        jsonObject.put("sdkUserId", sdkUserId);
        jsonObject.put("extension", extension);
        return jsonObject.toString();
    }
}

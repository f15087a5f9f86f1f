/*
 * Carries the fields of one login request and turns them into the JSON that UserAuth encrypts and
 * sends. fromJSON rebuilds an instance from that JSON. The third-party fields thirdId, nickName
 * and extension are written and read only for THIRD; for AUTO, MANUAL and PHONE they are left out.
 */
package com.zeus.core.impl.common.auth.info;

import com.alibaba.fastjson.JSONObject;

public class AuthParams {

    /**
     * Decides which optional fields toJSON and fromJSON handle. It is set at construction.
     */
    private AuthType authType;
    /**
     * 设备Id
     */
    private String deviceId;
    /**
     * 用户名
     */
    private String userName;
    /**
     * 第三方信息
     */
    private ThirdInfo thirdInfo;
    /**
     * 扩展描述
     */
    private String extension;

    private String appSign;

    private String appKey;

    /**
     * Zero until set, and fromJSON also yields 0 when channelId is missing.
     */
    private int channelId;

    private String thirdPlat;

    public AuthParams(AuthType authType) {
        this.authType = authType;
    }

    public AuthType getAuthType() {
        return authType;
    }

    public void setAuthType(AuthType authType) {
        this.authType = authType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public ThirdInfo getThirdInfo() {
        return thirdInfo;
    }

    public void setThirdInfo(ThirdInfo thirdInfo) {
        this.thirdInfo = thirdInfo;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getAppSign() {
        return appSign;
    }

    public void setAppSign(String appSign) {
        this.appSign = appSign;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getThirdPlat() {
        return thirdPlat;
    }

    public void setThirdPlat(String thirdPlat) {
        this.thirdPlat = thirdPlat;
    }

    /**
     * For THIRD, thirdInfo must be non-null or this throws; UserAuth's THIRD builder always sets
     * it. AUTO params, for example, produce only type, deviceId, userName, thirdPlat, appSign,
     * appKey and channelId.
     */
    public String toJSON() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", authType);
        jsonObject.put("deviceId", deviceId);
        jsonObject.put("userName", userName);
        jsonObject.put("thirdPlat", thirdPlat);
        if (authType == AuthType.THIRD) {
            jsonObject.put("thirdId", thirdInfo.getThirdKey());
            jsonObject.put("nickName", thirdInfo.getThirdName());
            jsonObject.put("extension", extension);
        }
        jsonObject.put("appSign", appSign);
        jsonObject.put("appKey", appKey);
        jsonObject.put("channelId", channelId);
        return jsonObject.toString();
    }

    /**
     * The type field must hold an AuthType constant name such as "THIRD". A missing or unknown
     * name makes valueOf throw. nickName is read back into thirdName, mirroring toJSON.
     */
    public static AuthParams fromJSON(JSONObject jsonObject) {
        String type = jsonObject.getString("type");
        AuthType authType = AuthType.valueOf(type);
        AuthParams authParams = new AuthParams(authType);
        authParams.deviceId = jsonObject.getString("deviceId");
        authParams.userName = jsonObject.getString("userName");
        authParams.thirdPlat = jsonObject.getString("thirdPlat");
        if (authType == AuthType.THIRD) {
            String thirdId = jsonObject.getString("thirdId");
            String nickName = jsonObject.getString("nickName");
            authParams.thirdInfo = new ThirdInfo(thirdId, nickName);
            authParams.extension = jsonObject.getString("extension");
        }
        authParams.appSign = jsonObject.getString("appSign");
        authParams.appKey = jsonObject.getString("appKey");
        authParams.channelId = jsonObject.getIntValue("channelId");
        return authParams;
    }
}

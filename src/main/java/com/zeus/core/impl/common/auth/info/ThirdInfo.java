/*
 * Third-party account key and display name, as thirdAuth passes them into login.
 */
package com.zeus.core.impl.common.auth.info;

import com.alibaba.fastjson.JSONObject;

public class ThirdInfo {
    /**
     * 第三方Key
     */
    private String thirdKey;
    /**
     * 第三方名称
     */
    private String thirdName;

    /**
     * Used only by fromJSON.
     */
    private ThirdInfo() {
    }

    public ThirdInfo(String thirdKey, String thirdName) {
        this.thirdKey = thirdKey;
        this.thirdName = thirdName;
    }

    public String getThirdKey() {
        return thirdKey;
    }

    public void setThirdKey(String thirdKey) {
        this.thirdKey = thirdKey;
    }

    public String getThirdName() {
        return thirdName;
    }

    public void setThirdName(String thirdName) {
        this.thirdName = thirdName;
    }

    /**
     * The keys here are third_key and nick_name, while AuthParams writes the same values as
     * thirdId and nickName. The two formats cannot be read in place of each other.
     */
    public static ThirdInfo fromJSON(JSONObject jsonObject) {
        ThirdInfo thirdInfo = new ThirdInfo();
        thirdInfo.thirdKey = jsonObject.getString("third_key");
        thirdInfo.thirdName = jsonObject.getString("nick_name");
        return thirdInfo;
    }

    public String toJSON() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("third_key", thirdKey);
        jsonObject.put("nick_name", thirdName);
        return jsonObject.toString();
    }
}

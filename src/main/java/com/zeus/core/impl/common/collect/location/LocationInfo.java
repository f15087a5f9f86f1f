/*
 * Holder for one IP-based location fix with JSON round-tripping. toJSON writes all seven fields,
 * and fromJSON rebuilds them, returning null when the text is null, is not an object or fails to
 * parse. isValid accepts a fix only when province, city and code are all non-empty. toSimpleString
 * gives a fingerprint without the time, so two fixes can be compared to detect a change.
 */
package com.zeus.core.impl.common.collect.location;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * IP 定位信息（国家、省、市、城市编码、经纬度）
 */
public class LocationInfo {
    private String country;
    private String province;
    private String city;
    private String code;
    /**
     * The time the fix was taken; it is left out of toSimpleString, so fixes that differ only in
     * time compare equal.
     */
    private long occurTime;
    private double lng;
    private double lat;

    public void setCountry(String country) {
        this.country = country;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setOccurTime(long occurTime) {
        this.occurTime = occurTime;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    /**
     * 省、市、城市编码都有值才有效
     */
    public boolean isValid() {
        // For example, a fix with province and city set but an empty code gives false; the
        // coordinates are not checked.
        return !TextUtils.isEmpty(province) && !TextUtils.isEmpty(city) && !TextUtils.isEmpty(code);
    }

    /**
     * 不含发生时间的位置描述，用于判断位置是否变化
     */
    public String toSimpleString() {
        // Null fields print as "null", so a fix without a country starts with "null|"; compare the
        // results with equals.
        return country + "|" + province + "|" + city + "|" + code + "|" + lng + "|" + lat;
    }

    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("country", country);
        jsonObject.put("province", province);
        jsonObject.put("city", city);
        jsonObject.put("code", code);
        jsonObject.put("occurTime", occurTime);
        jsonObject.put("lng", lng);
        jsonObject.put("lat", lat);
        return jsonObject;
    }

    public static LocationInfo fromJSON(String json) {
        try {
            JSONObject jsonObject = JSON.parseObject(json);
            if (jsonObject == null) {
                return null;
            }
            LocationInfo info = new LocationInfo();
            info.country = jsonObject.getString("country");
            info.province = jsonObject.getString("province");
            info.city = jsonObject.getString("city");
            info.code = jsonObject.getString("code");
            // Missing numeric keys read as 0 through getLongValue and getDoubleValue instead of
            // throwing; missing text keys stay null.
            info.occurTime = jsonObject.getLongValue("occurTime");
            info.lng = jsonObject.getDoubleValue("lng");
            info.lat = jsonObject.getDoubleValue("lat");
            return info;
        } catch (Exception e) {
            // Any parse error is swallowed and reported as null, the same as absent JSON.
            return null;
        }
    }
}

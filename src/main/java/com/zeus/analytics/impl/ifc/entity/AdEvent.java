/*
 * Analytics form of an ad event, with every field a string except ecpm. ZeusAdsAnalytics builds it
 * from AdsEventInfo: event name, lowercased type and platform, position id, scene and message.
 */
package com.zeus.analytics.impl.ifc.entity;

/**
 * 广告事件
 */
public class AdEvent {

    /**
     * When built by ZeusAdsAnalytics, sdk_request_ad_failed arrives here already renamed to
     * sdk_req_ad_failed.
     */
    private String adEvent;
    private String adType;
    /**
     * Null when the source event had no platform.
     */
    private String adPlatform;
    private String adPosId;
    private String scene;
    private String msg;
    /**
     * ZeusAdsAnalytics does not set this, so events built there carry 0.0.
     */
    private float ecpm;

    public String getAdEvent() {
        return adEvent;
    }

    public void setAdEvent(String adEvent) {
        this.adEvent = adEvent;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getAdPlatform() {
        return adPlatform;
    }

    public void setAdPlatform(String adPlatform) {
        this.adPlatform = adPlatform;
    }

    public String getAdPosId() {
        return adPosId;
    }

    public void setAdPosId(String adPosId) {
        this.adPosId = adPosId;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public float getEcpm() {
        return ecpm;
    }

    public void setEcpm(float ecpm) {
        this.ecpm = ecpm;
    }

    /**
     * String fields are quoted, so unset values print as 'null'.
     */
    @Override
    public String toString() {
        return "AdEvent{adEvent='" + adEvent + "', adType='" + adType + "', adPlatform='" + adPlatform
                + "', adPosId='" + adPosId + "', scene='" + scene + "', msg='" + msg + "', ecpm=" + ecpm + "}";
    }
}

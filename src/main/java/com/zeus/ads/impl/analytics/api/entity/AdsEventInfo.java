/*
 * Mutable holder for one ad analytics event, filled field by field and passed to
 * ZeusAdsAnalytics.adEvent, which drops it if adType is null.
 */
package com.zeus.ads.impl.analytics.api.entity;

import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;

/**
 * 广告统计事件
 */
public class AdsEventInfo {

    public String eventName;
    public String scene;
    public String adPosId;
    public String msg;
    public AdType adType;
    public AdPlatform adPlat;

    /**
     * This is the text ZeusAdsAnalytics writes to the log.
     */
    @Override
    public String toString() {
        return "AdsEventInfo{eventName='" + eventName + "', scene='" + scene + "', adPosId='" + adPosId
                + "', msg='" + msg + "', adType=" + adType + ", adPlat=" + adPlat + "}";
    }
}

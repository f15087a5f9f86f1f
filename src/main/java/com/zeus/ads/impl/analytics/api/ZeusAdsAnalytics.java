/*
 * Converts an AdsEventInfo into an AdEvent and hands it to AnalyticsManager. Enum fields become
 * lowercased strings, and one failure event name is renamed on the way.
 */
package com.zeus.ads.impl.analytics.api;

import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.analytics.impl.core.AnalyticsManager;
import com.zeus.analytics.impl.ifc.entity.AdEvent;
import com.zeus.log.api.LogUtils;

import java.util.Locale;

/**
 * 广告统计：把 AdsEventInfo 转为 AdEvent 交给 AnalyticsManager
 */
public class ZeusAdsAnalytics {

    private static final String TAG = ZeusAdsAnalytics.class.getName();

    // 广告平台上报的请求失败事件名，统计侧事件名为 sdk_req_ad_failed
    private static final String SDK_REQUEST_AD_FAILED = "sdk_request_ad_failed";
    private static final String SDK_REQ_AD_FAILED = "sdk_req_ad_failed";

    public static void adEvent(AdsEventInfo info) {
        // An event without an ad type is logged as an error and dropped, because the type name is
        // needed to build the AdEvent.
        if (info == null || info.adType == null) {
            LogUtils.e(TAG, "[invalid ads event] " + info);
            return;
        }
        LogUtils.d(TAG, "[adEvent] " + info);

        AdEvent event = new AdEvent();
        // The match ignores case, so "SDK_Request_Ad_Failed" is renamed too; any other name,
        // including null, passes through unchanged.
        event.setAdEvent(SDK_REQUEST_AD_FAILED.equalsIgnoreCase(info.eventName) ? SDK_REQ_AD_FAILED : info.eventName);
        // Locale.US keeps lowercasing independent of the device locale, e.g. "INTERSTITIAL"
        // becomes "interstitial" even under a Turkish locale.
        event.setAdType(info.adType.name().toLowerCase(Locale.US));
        // A missing platform stays null instead of failing.
        event.setAdPlatform(info.adPlat != null ? info.adPlat.name().toLowerCase(Locale.US) : null);
        event.setAdPosId(info.adPosId);
        event.setScene(info.scene);
        event.setMsg(info.msg);
        AnalyticsManager.getInstance().adEvent(event);
    }
}

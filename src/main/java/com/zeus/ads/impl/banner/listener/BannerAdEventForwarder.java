/*
 * Passes the ad platform's banner callbacks on to the owning BannerAd's listener, with logging and
 * event recording around each one. It reads BannerAd's fields directly, so it sees whatever
 * listener, activity and position the banner holds at callback time. When a retry is allowed and
 * the stored activity is still alive, an error triggers a reload instead of being reported.
 */
package com.zeus.ads.impl.banner.listener;

import com.zeus.ads.api.banner.IBannerAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.impl.api.ZeusAdsDebugLog;
import com.zeus.ads.impl.core.common.AdEventRecorder;
import com.zeus.log.api.LogUtils;

class BannerAdEventForwarder implements IBannerAdListener {
    final BannerAd banner;

    BannerAdEventForwarder(BannerAd banner) {
        this.banner = banner;
    }

    @Override
    public void onAdError(int code, String msg) {
        LogUtils.e(BannerAd.TAG, "[banner ad onAdError] code=" + code + ",msg=" + msg);

        // Retry with the stored activity while it is still alive, otherwise report the error
        if (banner.retryOnError && banner.activityRef != null && banner.activityRef.get() != null) {
            // In this branch neither the listener nor the debug log hears about the error; the
            // caller sees only the result of the reload.
            banner.reload(banner.activityRef.get(), banner.container, banner.adPosition);
        } else {
            if (banner.listener != null) {
                banner.listener.onAdError(code, msg);
            }

            ZeusAdsDebugLog.onFailed(AdType.BANNER, banner.adPosition, code, msg);
        }
    }

    @Override
    public void onAdLoaded() {
        LogUtils.d(BannerAd.TAG, "[banner ad onAdLoaded] ");

        // The debug log is updated before the listener is called, so the log records the load even
        // if the listener throws.
        ZeusAdsDebugLog.onLoaded(AdType.BANNER, banner.adPosition);

        if (banner.listener != null) {
            banner.listener.onAdLoaded();
        }
    }

    @Override
    public void onAdShow(AdPlatform adPlatform, String scene) {
        LogUtils.d(BannerAd.TAG, "[banner ad onAdShow] adPlatform=" + adPlatform + ",scene=" + scene);

        ZeusAdsDebugLog.onShow(AdType.BANNER, scene);

        if (banner.listener != null) {
            banner.listener.onAdShow(adPlatform, scene);
        }

        // Show, click and close each count as an ad event for AdEventRecorder; load and error do
        // not.
        AdEventRecorder.onAdEvent();
    }

    @Override
    public void onAdClick(AdPlatform adPlatform, String scene) {
        LogUtils.d(BannerAd.TAG, "[banner ad onAdClick] adPlatform=" + adPlatform + ",scene=" + scene);

        ZeusAdsDebugLog.onClick(AdType.BANNER, scene);

        if (banner.listener != null) {
            banner.listener.onAdClick(adPlatform, scene);
        }

        AdEventRecorder.onAdEvent();
    }

    @Override
    public void onAdClose(AdPlatform adPlatform, String scene) {
        LogUtils.d(BannerAd.TAG, "[banner ad onAdClose] adPlatform=" + adPlatform + ",scene=" + scene);

        if (banner.listener != null) {
            banner.listener.onAdClose(adPlatform, scene);
        }

        AdEventRecorder.onAdEvent();
    }

}

/*
 * Receives banner ad events; show, click and close carry the ad platform and the scene the banner
 * used.
 */
package com.zeus.ads.api.banner;

import com.zeus.ads.api.plugin.AdPlatform;

/**
 * 横幅广告回调
 */
public interface IBannerAdListener {

    void onAdError(int code, String msg);

    void onAdLoaded();

    void onAdShow(AdPlatform adPlatform, String scene);

    void onAdClick(AdPlatform adPlatform, String scene);

    void onAdClose(AdPlatform adPlatform, String scene);
}

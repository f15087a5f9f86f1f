/*
 * Receives native ad errors, plus the platform and scene of each show and click.
 */
package com.zeus.ads.api.nativead;

import com.zeus.ads.api.plugin.AdPlatform;

/**
 * 原生广告回调
 */
public interface INativeAdListener {

    void onAdError(int code, String msg);

    void onAdShow(AdPlatform adPlatform, String scene);

    void onAdClick(AdPlatform adPlatform, String scene);
}

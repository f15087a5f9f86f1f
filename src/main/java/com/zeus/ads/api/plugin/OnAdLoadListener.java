/*
 * Reports whether one ad load ended with an error code or loaded.
 */
package com.zeus.ads.api.plugin;

/**
 * 广告加载回调
 */
public interface OnAdLoadListener {

    void onAdError(int code, String msg);

    void onAdLoaded();
}

/*
 * Ad formats; debug log lines print the uppercase enum name instead.
 */
package com.zeus.ads.api.plugin;

/**
 * 广告类型（统计时取小写名称，如 "video"、"interstitial"）
 */
public enum AdType {
    BANNER,
    NATIVE,
    INTERSTITIAL,
    VIDEO
}

/*
 * Lists the ad platforms; analytics reports each by its lowercased name.
 */
package com.zeus.ads.api.plugin;

/**
 * 广告平台
 */
public enum AdPlatform {
    UC_AD
}

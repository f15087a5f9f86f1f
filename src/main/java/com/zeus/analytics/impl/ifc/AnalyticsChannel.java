/*
 * Names the analytics backends a plugin reports through getAnalyticsChannel.
 */
package com.zeus.analytics.impl.ifc;

/**
 * 统计插件渠道
 */
public enum AnalyticsChannel {
    ALIYUN,
    REYUN,
    UMENG
}

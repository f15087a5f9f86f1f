/*
 * Writes one log line for each ad load failure, load, show or click under a fixed tag. Failures go
 * out at error level, the others at debug level.
 */
package com.zeus.ads.impl.api;

import com.zeus.ads.api.plugin.AdType;
import com.zeus.log.api.LogUtils;

/**
 * 广告调试日志
 */
public class ZeusAdsDebugLog {

    private static final String TAG = "ZeusAdsDebugLog";

    /**
     * E.g. onFailed(VIDEO, "p1", 3, "timeout") logs "[VIDEO ad failed]
     * position=p1,code=3,msg=timeout".
     */
    public static void onFailed(AdType adType, String adPosition, int code, String msg) {
        LogUtils.e(TAG, "[" + adType + " ad failed] position=" + adPosition + ",code=" + code + ",msg=" + msg);
    }

    public static void onLoaded(AdType adType, String adPosition) {
        LogUtils.d(TAG, "[" + adType + " ad loaded] position=" + adPosition);
    }

    public static void onShow(AdType adType, String adPosition) {
        LogUtils.d(TAG, "[" + adType + " ad show] position=" + adPosition);
    }

    public static void onClick(AdType adType, String adPosition) {
        LogUtils.d(TAG, "[" + adType + " ad click] position=" + adPosition);
    }
}

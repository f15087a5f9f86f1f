/*
 * Keeps one process-wide timestamp of the latest ad event. It is taken from
 * SystemClock.elapsedRealtime, so it counts from boot and is unaffected by wall-clock changes.
 */
package com.zeus.ads.impl.core.common;

import android.os.SystemClock;

/**
 * 记录最近一次广告事件（展示、点击、关闭）的时间
 */
public class AdEventRecorder {

    /**
     * Zero until onAdEvent is first called.
     */
    private static long sLastAdEventTime;

    public static void onAdEvent() {
        sLastAdEventTime = SystemClock.elapsedRealtime();
    }

    /**
     * @return 最近一次广告事件的 SystemClock.elapsedRealtime()，没有则为 0
     */
    public static long getLastAdEventTime() {
        return sLastAdEventTime;
    }
}

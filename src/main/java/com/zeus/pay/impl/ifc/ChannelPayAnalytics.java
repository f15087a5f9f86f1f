/*
 * Logs a pay event at debug level and hands it to the AnalyticsManager singleton. The event is
 * still passed on when debug logging is off.
 */
package com.zeus.pay.impl.ifc;

import com.zeus.analytics.impl.core.AnalyticsManager;
import com.zeus.analytics.impl.ifc.entity.PayEvent;
import com.zeus.log.api.LogUtils;

/**
 * 渠道支付打点，交给 AnalyticsManager 分发
 */
public class ChannelPayAnalytics {
    private static final String TAG = ChannelPayAnalytics.class.getName();

    public static void analytics(PayEvent payEvent) {
        LogUtils.d(TAG, "[channel pay analytics] " + payEvent);
        AnalyticsManager.getInstance().payEvent(payEvent);
    }
}

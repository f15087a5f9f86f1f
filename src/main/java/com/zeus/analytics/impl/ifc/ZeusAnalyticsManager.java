/*
 * Static entry that lets other modules report an ErrorEvent without fetching the AnalyticsManager
 * themselves; it only delegates.
 */
package com.zeus.analytics.impl.ifc;

import com.zeus.analytics.impl.core.AnalyticsManager;
import com.zeus.analytics.impl.ifc.entity.ErrorEvent;

/**
 * 统计模块对外静态入口
 */
public final class ZeusAnalyticsManager {

    private ZeusAnalyticsManager() {
    }

    /**
     * 上报错误事件
     */
    public static void errorEvent(ErrorEvent event) {
        AnalyticsManager.getInstance().errorEvent(event);
    }
}

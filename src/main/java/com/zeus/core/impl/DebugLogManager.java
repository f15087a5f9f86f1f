/*
 * Sets the shared log debug flag from DefaultParamsManager's debug mode at init, logging the
 * value, and resets the flag to false on destroy.
 */
package com.zeus.core.impl;

import com.zeus.core.impl.common.config.DefaultParamsManager;
import com.zeus.log.api.LogUtils;

/**
 * 调试日志开关：debug模式（测试环境或 ZEUS_DEBUG=true）输出 debug/info 日志
 */
public class DebugLogManager {

    private static final String TAG = DebugLogManager.class.getName();

    public static void init() {
        boolean debug = DefaultParamsManager.isDebugMode();
        LogUtils.i(TAG, "[debug log] " + debug);
        LogUtils.setDebug(debug);
    }

    public static void destroy() {
        LogUtils.setDebug(false);
    }
}

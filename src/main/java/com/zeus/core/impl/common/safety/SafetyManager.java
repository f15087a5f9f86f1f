/*
 * Offers a shutdown hook that, as shown, only writes a debug log line.
 */
package com.zeus.core.impl.common.safety;

import com.zeus.log.api.LogUtils;

/**
 * 应用安全检测管理；退出应用时释放
 */
public class SafetyManager {

    private static final String TAG = SafetyManager.class.getName();

    public static void destroy() {
        LogUtils.d(TAG, "[safety manager destroy] ");
    }
}

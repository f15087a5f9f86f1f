/*
 * Holds analytics plugin settings read from a key=value file in assets. They live in one static
 * map that loadParams replaces and getParam reads, each under the map's lock.
 */
package com.zeus.analytics.impl.core.utils;

import android.content.Context;

import com.zeus.core.impl.utils.FileUtils;
import com.zeus.log.api.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计插件默认参数（assets 中 key=value 配置文件）
 */
public final class AnalyticsParamsUtils {

    private static final String TAG = AnalyticsParamsUtils.class.getName();
    private static final Map<String, String> sParams = new HashMap<>();

    private AnalyticsParamsUtils() {
    }

    /**
     * 加载 assets 下的统计参数配置
     *
     * @param context  上下文
     * @param fileName assets 文件名
     */
    public static void loadParams(Context context, String fileName) {
        Map<String, String> params = FileUtils.parseAssetsKeyValueConfigFile(context, fileName);
        // Clearing and refilling under one lock keeps getParam from seeing a half-loaded set. A
        // null parse result leaves the map empty, dropping earlier values.
        synchronized (sParams) {
            sParams.clear();
            if (params != null) {
                sParams.putAll(params);
            }
        }
        // Only the keys are logged, not their values.
        LogUtils.d(TAG, "[load analytics params] " + fileName + " " + sParams.keySet());
    }

    /**
     * 获取统计插件参数，如 appKey 等
     */
    public static String getParam(String key) {
        synchronized (sParams) {
            return sParams.get(key);
        }
    }
}

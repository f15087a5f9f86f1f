/*
 * Reads one boolean from the platform default parameters held by DefaultParamsManager, and answers
 * false when no parameters are loaded.
 */
package com.zeus.core.impl.utils;

import com.zeus.core.impl.common.config.DefaultParams;
import com.zeus.core.impl.common.config.DefaultParamsManager;

/**
 * 读取平台默认参数（assets zeus_base_default_params）
 */
public class ParamsUtils {

    public static boolean getBoolean(String name) {
        DefaultParams params = DefaultParamsManager.getDefaultParams();
        return params != null && params.getBoolean(name);
    }
}

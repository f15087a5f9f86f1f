/*
 * Hands out one generated identifier, cached in a static field and saved under a fixed key through
 * SPUtils, so later calls and later launches get the same value.
 */
package com.zeus.core.impl.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zeus.core.impl.common.utils.SPUtils;

import java.util.UUID;

/**
 * 设备唯一标识：首次生成后保存在 SP，同一安装内不变
 */
public class UUIDUtils {

    private static final String UUID_KEY = "core_device_uuid";
    private static String sUUID;

    /**
     * synchronized stops two first calls from each generating and saving a different value.
     */
    public static synchronized String getUUID(Context context) {
        if (TextUtils.isEmpty(sUUID)) {
            sUUID = SPUtils.getString(context, UUID_KEY);
            if (TextUtils.isEmpty(sUUID)) {
                sUUID = randomUUID();
                SPUtils.saveString(context, UUID_KEY, sUUID);
            }
        }
        return sUUID;
    }

    public static String randomUUID() {
        // Stripping the hyphens leaves 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }
}

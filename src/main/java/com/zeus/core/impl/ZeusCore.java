package com.zeus.core.impl;

import com.zeus.core.impl.common.utils.AesUtils;
import com.zeus.log.api.LogUtils;

/**
 * 密钥管理：slot 0 服务器请求数据，1 文件，2 本地配置（AES-128，16字节密钥）
 */
public class ZeusCore {

    private static final String TAG = ZeusCore.class.getName();

    private static final String[] SECRET_KEYS = {
            "ZeusSrvAesKey#01",
            "ZeusFileAesKey02",
            "ZeusConfAesKey03"
    };

    /**
     * 获取对应用途的密钥
     *
     * @param slot 0 服务器，1 文件，2 本地配置
     */
    public static String getSecretKey(int slot) {
        return SECRET_KEYS[slot];
    }

    /**
     * 使用对应用途的密钥加/解密，失败返回null
     *
     * @param data    数据
     * @param slot    0 服务器，1 文件，2 本地配置
     * @param decrypt true 解密，false 加密
     */
    public static String encryptionData(String data, int slot, boolean decrypt) {
        try {
            return decrypt ? AesUtils.decrypt(data, getSecretKey(slot)) : AesUtils.encrypt(data, getSecretKey(slot));
        } catch (Exception e) {
            LogUtils.e(TAG, "[encryption data exception] slot=" + slot + ",decrypt=" + decrypt, e);
        }
        return null;
    }
}

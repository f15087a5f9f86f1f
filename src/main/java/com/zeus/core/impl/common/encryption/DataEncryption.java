/*
 * Encrypts and decrypts strings for three purposes, each tied to its own key index passed to
 * ZeusCore.getSecretKey: 0 for server traffic, 1 for files and 2 for local config. Every method
 * returns "" for null or empty input and tries AesUtils first. If that throws, it falls back to
 * ZeusCore.encryptionData with the same index and a flag that is false when encrypting and true
 * when decrypting. Data must be decrypted by the method of the same purpose, since each purpose
 * uses a different key index.
 */
package com.zeus.core.impl.common.encryption;

import android.text.TextUtils;

import com.zeus.core.impl.ZeusCore;
import com.zeus.core.impl.common.utils.AesUtils;

public final class DataEncryption {

    /**
     * 请求数据加密
     *
     * @param data 待加密的数据
     * @return Base64加密字符串
     */
    public static String serverDataEncryption(String data) {
        // TextUtils.isEmpty covers both null and "", so neither value reaches AesUtils.
        if (!TextUtils.isEmpty(data)) {
            try {
                return AesUtils.encrypt(data, ZeusCore.getSecretKey(0));
            } catch (Exception e) {
                e.printStackTrace();
                // The fallback result is returned as is; the exception is only printed, never
                // rethrown.
                return ZeusCore.encryptionData(data, 0, false);
            }
        }
        return "";
    }

    /**
     * 服务器返回数据解密
     *
     * @param data 待解密的数据
     * @return 解密后的数据
     */
    public static String serverDataDecryption(String data) {
        // Mirrors serverDataEncryption with the same key index 0, but sets the fallback flag to
        // true for decryption.
        if (!TextUtils.isEmpty(data)) {
            try {
                return AesUtils.decrypt(data, ZeusCore.getSecretKey(0));
            } catch (Exception e) {
                e.printStackTrace();
                return ZeusCore.encryptionData(data, 0, true);
            }
        }
        return "";
    }

    /**
     * 文件加密
     *
     * @param data 待加密的数据
     * @return 加密后的数据
     */
    public static String fileDataEncryption(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                return AesUtils.encrypt(data, ZeusCore.getSecretKey(1));
            } catch (Exception e) {
                e.printStackTrace();
                return ZeusCore.encryptionData(data, 1, false);
            }
        }
        return "";
    }

    /**
     * 文件解密
     *
     * @param data 待解密的数据
     * @return 解密后的数据
     */
    public static String fileDataDecryption(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                return AesUtils.decrypt(data, ZeusCore.getSecretKey(1));
            } catch (Exception e) {
                e.printStackTrace();
                return ZeusCore.encryptionData(data, 1, true);
            }
        }
        return "";
    }

    /**
     * 本地配置加密
     *
     * @param data 待加密的数据
     * @return Base64加密字符串
     */
    public static String configDataEncryption(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                return AesUtils.encrypt(data, ZeusCore.getSecretKey(2));
            } catch (Exception e) {
                e.printStackTrace();
                return ZeusCore.encryptionData(data, 2, false);
            }
        }
        return "";
    }

    /**
     * 本地配置解密
     *
     * @param data 待解密的数据
     * @return 解密后的数据
     */
    public static String configDataDecryption(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                return AesUtils.decrypt(data, ZeusCore.getSecretKey(2));
            } catch (Exception e) {
                e.printStackTrace();
                return ZeusCore.encryptionData(data, 2, true);
            }
        }
        return "";
    }
}

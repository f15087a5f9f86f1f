/*
 * Encrypts and decrypts UTF-8 text with AES in ECB mode with PKCS5 padding, and carries the
 * ciphertext as Base64 text through Base64Utils. The key string's UTF-8 bytes are used directly as
 * the AES key, so they must be 16, 24 or 32 bytes long or cipher init throws. Both methods pass
 * every error to the caller.
 */
package com.zeus.core.impl.common.utils;

import com.zeus.core.impl.utils.Base64Utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密：AES/ECB/PKCS5Padding，密钥为16字节UTF-8字符串，密文以Base64（不换行）表示
 */
public class AesUtils {

    private static final String ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static String encrypt(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), ALGORITHM));
        return Base64Utils.encode(cipher.doFinal(data.getBytes("UTF-8")));
    }

    public static String decrypt(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), ALGORITHM));
        return new String(cipher.doFinal(Base64Utils.decode(data)), "UTF-8");
    }
}

/*
 * Reversibly scrambles strings. encode wraps UTF-8 text in Base64, XORs those bytes with a fixed
 * key and a position mask, then Base64-encodes the result; decode undoes the same steps in reverse
 * order. XOR with the same mask is its own inverse, so one xor method serves both directions.
 */
package com.zeus.core.impl.common.encryption;

import com.zeus.core.impl.utils.Base64Utils;
import com.zeus.log.api.LogUtils;

import java.io.UnsupportedEncodingException;

/**
 * 对数据进行简单的加解密
 *
 */
public class SimpleEncoder {
    private static final String TAG = SimpleEncoder.class.getName();
    private static final String DEFAULT_CHARSET = "UTF-8";
    private static final byte[] KEYS = "YOUR_XOR_KEY".getBytes();

    /**
     * 加密
     *
     * @param src 待加密的数据
     * @return 加密后的字符串
     */
    public static String encode(String src) {
        String result = "";
        try {
            // The inner Base64 step makes the bytes that decode gets back after XOR plain ASCII,
            // so they survive the conversion through new String before being Base64-decoded.
            byte[] data = Base64Utils.encode(src.getBytes(DEFAULT_CHARSET)).getBytes(DEFAULT_CHARSET);
            byte[] encData = xor(data);
            result = Base64Utils.encode(encData);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LogUtils.w(TAG, e.getMessage());
        }
        return result;
    }

    /**
     * 解密
     *
     * @param dest 待解密的字符串
     * @return 解密过后的数据
     */
    public static String decode(String dest) {
        String result = "";
        try {
            byte[] decData = xor(Base64Utils.decode(dest));
            byte[] data = Base64Utils.decode(new String(decData, DEFAULT_CHARSET));
            result = new String(data, DEFAULT_CHARSET);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LogUtils.w(TAG, e.getMessage());
        }
        return result;
    }

    /**
     * 异或运算
     *
     * @param data 异或数据
     * @return 异或运算后的数据
     */
    private static byte[] xor(byte[] data) {
        if (data == null || data.length == 0) {
            return data;
        }

        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // Each byte is mixed with the key byte at i modulo the key length and with the low
            // eight bits of its index. At i = 300 the index mask is 300 & 0xFF = 44, so equal
            // input bytes at different positions give different output.
            result[i] = (byte) (data[i] ^ KEYS[i % KEYS.length] ^ (i & 0xFF));
        }
        return result;
    }
}

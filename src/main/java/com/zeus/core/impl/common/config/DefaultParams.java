/*
 * Holds a private copy of string key-value configuration and reads it back as raw text or
 * converted to a primitive type. Each typed getter goes through getString and falls back to zero
 * or false when the key is missing, the text is empty, or the NumberUtils check rejects it.
 */
package com.zeus.core.impl.common.config;

import android.text.TextUtils;

import com.zeus.core.impl.utils.NumberUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 平台默认参数
 */

public class DefaultParams {
    //键值对参数
    private Map<String, String> params = new HashMap<>();

    /**
     * Entries are copied one by one into this object's own map, so later changes to the caller's
     * map do not show here; a null map leaves it empty.
     */
    DefaultParams(Map<String, String> maps) {
        if (maps != null) {
            for (String key : maps.keySet()) {
                params.put(key, maps.get(key));
            }
        }
    }

    /**
     * 是否包含对应的参数名
     *
     * @param name 参数名
     * @return true-包含，false-不包含
     */
    public boolean contains(String name) {
        return params.containsKey(name);
    }

    /**
     * 获取字符串格式参数配置
     *
     * @param name 参数名
     * @return 参数配置
     */
    public String getString(String name) {
        // A missing key gives null, and so does a key stored with a null value, since HashMap
        // allows null values.
        if (!params.containsKey(name)) {
            return null;
        }
        return params.get(name);
    }

    /**
     * 获取整型参数配置
     *
     * @param name 参数名
     * @return 参数配置
     */
    public int getInt(String name) {
        String val = getString(name);
        // Empty text and text failing the NumberUtils check both give 0, so a 0 result cannot tell
        // a missing key from a configured zero.
        if (!TextUtils.isEmpty(val) && NumberUtils.isNumber(val)) {
            return Integer.parseInt(val);
        }
        return 0;
    }

    /**
     * 获取单精度浮点型数据配置
     *
     * @param name 参数名
     * @return 参数配置
     */
    public float getFloat(String name) {
        String val = getString(name);
        if (!TextUtils.isEmpty(val) && NumberUtils.isFloat(val)) {
            return Float.parseFloat(val);
        }
        return 0;
    }

    /**
     * 获取双精度浮点型数据配置
     *
     * @param name 参数名
     * @return 参数配置
     */
    public double getDouble(String name) {
        String val = getString(name);
        // Uses the same isFloat check as getFloat, then parses at double precision.
        if (!TextUtils.isEmpty(val) && NumberUtils.isFloat(val)) {
            return Double.parseDouble(val);
        }
        return 0.0;
    }

    /**
     * 获取长整型数据配置
     *
     * @param name 参数名
     * @return 参数配置
     */
    public long getLong(String name) {
        String val = getString(name);
        if (!TextUtils.isEmpty(val) && NumberUtils.isNumber(val)) {
            return Long.parseLong(val);
        }
        return 0L;
    }

    /**
     * 获取布尔型数据配置
     *
     * @param name 参数名
     * @return 参数配置
     */
    public boolean getBoolean(String name) {
        String val = getString(name);
        // True only when the text passes isBoolean and parses as true; Boolean.parseBoolean
        // ignores case, so "TRUE" also counts.
        return (!TextUtils.isEmpty(val) && NumberUtils.isBoolean(val)
                && Boolean.parseBoolean(val));
    }

    /**
     * 获取短整型数据配置
     *
     * @param name 参数名
     * @return 参数配置
     */
    public short getShort(String name) {
        String val = getString(name);
        if (!TextUtils.isEmpty(val) && NumberUtils.isNumber(val)) {
            return Short.parseShort(val);
        }
        return (short) 0;
    }

    /**
     * 获取字节型数据配置
     *
     * @param name 参数名
     * @return 参数配置
     */
    public byte getByte(String name) {
        String val = getString(name);
        if (!TextUtils.isEmpty(val) && NumberUtils.isNumber(val)) {
            return Byte.parseByte(val);
        }
        return (byte) 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Writes one "key=value" line per entry, in HashMap iteration order, which has no set
        // ordering.
        for (String key : params.keySet()) {
            sb.append(key).append("=").append(params.get(key)).append("\n");
        }
        return sb.toString();
    }
}

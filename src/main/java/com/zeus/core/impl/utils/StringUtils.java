/*
 * Checks that a string is non-empty and holds only ASCII letters, digits and underscores.
 */
package com.zeus.core.impl.utils;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * 是否只由字母、数字、下划线组成
     */
    public static boolean isNormalStr(String str) {
        return str != null && str.matches("[A-Za-z0-9_]+");
    }
}

/*
 * Checks with regular expressions whether a string is an integer, a decimal or a boolean word;
 * null fails every check.
 */
package com.zeus.core.impl.utils;

/**
 * 字符串数值格式判断
 */
public class NumberUtils {

    /**
     * 是否整数（可带负号）
     */
    public static boolean isNumber(String str) {
        return str != null && str.matches("-?\\d+");
    }

    /**
     * 是否小数或整数
     */
    public static boolean isFloat(String str) {
        // Accepts 12, -1.5 and .5, but rejects 1. and any leading plus sign.
        return str != null && str.matches("-?\\d+(\\.\\d+)?|-?\\.\\d+");
    }

    /**
     * 是否布尔值 true/false（忽略大小写）
     */
    public static boolean isBoolean(String str) {
        return "true".equalsIgnoreCase(str) || "false".equalsIgnoreCase(str);
    }
}

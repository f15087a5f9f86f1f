/*
 * Checks whether a config value string reads as a boolean, an integer or a decimal number.
 */
package com.zeus.remoteconfig.config.util;

import java.util.regex.Pattern;

/**
 * 配置值类型判断
 */
public final class ValueUtils {

    private static final Pattern INTEGER = Pattern.compile("^[-+]?\\d+$");
    /**
     * Accepts an optional sign with forms such as 12, 12., 12.5 and .5. Every integer also passes,
     * and with no exponent or length limit, digits beyond long range still match.
     */
    private static final Pattern DECIMAL = Pattern.compile("^[-+]?(\\d+(\\.\\d*)?|\\.\\d+)$");

    private ValueUtils() {
    }

    public static boolean isBoolean(String value) {
        return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value);
    }

    public static boolean isInteger(String value) {
        return value != null && INTEGER.matcher(value).matches();
    }

    public static boolean isDecimal(String value) {
        return value != null && DECIMAL.matcher(value).matches();
    }
}

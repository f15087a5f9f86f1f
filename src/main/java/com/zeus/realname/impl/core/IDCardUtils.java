/*
 * Validates an 18-character identity number and turns its embedded birth date into an age in whole
 * years. isValid checks the digits and the weighted check character, then the date. getAge calls
 * isValid and reads the same eight characters again. Both date paths go through parseBirthday, so
 * an impossible, pre-1900 or future date fails everywhere.
 */
package com.zeus.realname.impl.core;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 18 位居民身份证号校验 (GB 11643-1999) 与年龄计算
 */
public class IDCardUtils {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * 身份证号是否有效: 18 位格式、出生日期、校验位
     */
    public static boolean isValid(String idCard) {
        if (TextUtils.isEmpty(idCard) || idCard.length() != 18) {
            return false;
        }
        // Upper-casing lets a lower-case x pass as the check character X.
        String id = idCard.toUpperCase(Locale.US);
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            char c = id.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
            sum += (c - '0') * WEIGHTS[i];
        }
        // The weighted sum of the first 17 digits, taken modulo 11, picks the expected last
        // character. For example, a sum of 189 gives 189 % 11 = 2, so the last character must be
        // X.
        if (id.charAt(17) != CHECK_CODES[sum % 11]) {
            return false;
        }
        // Characters 6 to 13 hold the birth date as yyyyMMdd.
        return parseBirthday(id.substring(6, 14)) != null;
    }

    /**
     * 根据身份证号计算周岁，无效时返回 -1
     */
    public static int getAge(String idCard) {
        if (!isValid(idCard)) {
            return -1;
        }
        return getAgeFromBirthday(idCard.substring(6, 14));
    }

    /**
     * 根据出生日期 yyyyMMdd 计算周岁，无效或晚于今天时返回 -1
     */
    public static int getAgeFromBirthday(String birthday) {
        Date date = parseBirthday(birthday);
        if (date == null) {
            return -1;
        }
        Calendar birth = Calendar.getInstance();
        birth.setTime(date);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Age drops by one while this year's birthday is still ahead. A year difference of 14 with
        // the birth month later than the current month gives 13.
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    /**
     * 解析 yyyyMMdd，须为 1900 年之后且不晚于今天的真实日期
     */
    private static Date parseBirthday(String birthday) {
        if (birthday == null || !birthday.matches("\\d{8}")) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Non-lenient parsing rejects dates such as a 13th month or a 30th of February instead of
        // rolling them over.
        format.setLenient(false);
        try {
            Date date = format.parse(birthday);
            if (date == null || Integer.parseInt(birthday.substring(0, 4)) < 1900
                    || date.getTime() > System.currentTimeMillis()) {
                return null;
            }
            return date;
        } catch (ParseException e) {
            return null;
        }
    }
}

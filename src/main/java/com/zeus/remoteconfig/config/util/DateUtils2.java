/*
 * Gives current date and time fields as decimal strings for condition matching. It prefers
 * DateUtils standard time and falls back to the device clock when that value is not positive. Each
 * getter builds a new Calendar in the default time zone, so successive getters can straddle a
 * change of minute or day.
 */
package com.zeus.remoteconfig.config.util;

import com.zeus.core.impl.utils.DateUtils;

import java.util.Calendar;

/**
 * 条件匹配用的当前日期字段（优先使用服务器标准时间）
 * 月 1-12，时 0-23，星期 1(周一)-7(周日)
 */
public final class DateUtils2 {

    private DateUtils2() {
    }

    private static Calendar now() {
        long time = DateUtils.getStandardTime();
        if (time <= 0) {
            time = System.currentTimeMillis();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar;
    }

    public static String getYear() {
        return String.valueOf(now().get(Calendar.YEAR));
    }

    public static String getMonth() {
        return String.valueOf(now().get(Calendar.MONTH) + 1);
    }

    public static String getDay() {
        return String.valueOf(now().get(Calendar.DAY_OF_MONTH));
    }

    public static String getHour() {
        return String.valueOf(now().get(Calendar.HOUR_OF_DAY));
    }

    public static String getMinute() {
        return String.valueOf(now().get(Calendar.MINUTE));
    }

    public static String getWeek() {
        int day = now().get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK counts Sunday as 1, so Monday (2) becomes 1 and Sunday becomes 7.
        return String.valueOf(day == Calendar.SUNDAY ? 7 : day - 1);
    }
}

/*
 * Turns epoch milliseconds from the device clock into compact date strings and integers, and maps
 * today's weekday onto a Monday-first 1 to 7 scale. Each formatter is built inside its own call,
 * so callers share no formatter state.
 */
package com.zeus.core.impl.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */
public class DateUtils {

    /**
     * 标准时间（毫秒）；无网络时间源，使用设备时间
     */
    public static long getStandardTime() {
        return System.currentTimeMillis();
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * @return yyyyMMdd 格式的整数，如 20210919
     */
    public static int getDateOfYearMonthDay(long timeMillis) {
        // An eight-digit yyyyMMdd value stays far below the int limit, so this parse cannot
        // overflow.
        return Integer.parseInt(getDateStringOfYearMonthDay(timeMillis));
    }

    /**
     * @return yyyyMMdd
     */
    public static String getDateStringOfYearMonthDay(long timeMillis) {
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date(timeMillis));
    }

    /**
     * @return yyyyMM
     */
    public static String getDateStringOfYearMonth(long timeMillis) {
        return new SimpleDateFormat("yyyyMM", Locale.getDefault()).format(new Date(timeMillis));
    }

    /**
     * @return 今天星期几，周一为1 ... 周日为7
     */
    public static int getWeek() {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday as 1 and Monday to Saturday as 2 to 7. Sunday therefore becomes
        // 7, and every other day shifts down by one; for example, Saturday's 7 becomes 6.
        return day == Calendar.SUNDAY ? 7 : day - 1;
    }
}

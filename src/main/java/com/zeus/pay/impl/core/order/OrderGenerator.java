/*
 * Builds order-number strings from the current time, two integer ids and four random digits,
 * through one static method.
 */
package com.zeus.pay.impl.core.order;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class OrderGenerator {

    private static final SimpleDateFormat ORDER_SDF = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * 订单号生成
     * 规则：C + 年月日时分秒(共14位) + appId(四位，不足四位补0) + channel(五位，不足五位补0) + 随机数（四位）
     */
    public static String generateOrderNo(int appId, int channel) {
        StringBuilder sb = new StringBuilder();
        sb.append('C');
        sb.append(ORDER_SDF.format(new Date()));
        // Padding only widens: appId 12 gives 0012 and channel 345 gives 00345, for 28 characters
        // in all; larger values are kept whole and make the string longer.
        sb.append(String.format("%04d", appId));
        sb.append(String.format("%05d", channel));
        Random random = new Random();
        for (int i = 0; i < 4; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }
}

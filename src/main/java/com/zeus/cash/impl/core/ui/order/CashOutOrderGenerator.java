/*
 * Builds cash-out order numbers from a 'T' prefix, the local time to the second, the zero-padded
 * app and channel ids, and four random digits. For example, appId 12 and channelId 345 give T, 14
 * time digits, 0012, 00345 and four digits, 28 characters in all.
 */
package com.zeus.cash.impl.core.ui.order;

import com.zeus.core.impl.ZeusSDK;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 订单生成规则
 */
public class CashOutOrderGenerator {

    /**
     * 订单号：T + 日期 + appId + channelId + 随机数
     */
    private static final SimpleDateFormat ORDER_SDF = new SimpleDateFormat("yyyyMMddHHmmss");

    private static final SecureRandom ORDER_RANDOM = new SecureRandom();

    public static String generateOrderId() {
        StringBuilder sb = new StringBuilder();
        sb.append('T');

        // 日期
        sb.append(ORDER_SDF.format(new Date()));

        // if appId < 10000, use 0 ahead.
        sb.append(String.format("%04d", ZeusSDK.getInstance().getAppId()));

        // if channelId < 100000, use 0 ahead.
        sb.append(String.format("%05d", ZeusSDK.getInstance().getChannelId()));

        // Each digit is drawn separately from 0 to 9, so leading zeros are kept.
        for (int i = 0; i < 4; i++) {
            sb.append(ORDER_RANDOM.nextInt(10));
        }
        return sb.toString();
    }
}

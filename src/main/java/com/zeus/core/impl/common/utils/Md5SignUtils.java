/*
 * Signs request parameters by sorting them by key and joining the non-empty ones as key=value
 * pairs separated by '&'. The key from DefaultParamsManager is then appended and the result hashed
 * with Md5Utils. For example {b=2, a=1, sign=x, c=""} becomes "a=1&b=2" followed by that key.
 */
package com.zeus.core.impl.common.utils;

import android.text.TextUtils;

import com.zeus.core.impl.common.config.DefaultParamsManager;

import java.util.Map;
import java.util.TreeMap;

/**
 * 参数签名：按key升序拼接 key=value&...（跳过空值和sign），末尾直接拼上支付私钥 ZEUS_PAY_PRIVATEKEY，取md5
 */
public class Md5SignUtils {

    public static String getSign(Map<String, String> params) {
        // A null or empty map returns null rather than a hash of the key alone.
        if (params == null || params.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if ("sign".equals(entry.getKey()) || TextUtils.isEmpty(entry.getValue())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=").append(entry.getValue());
        }
        sb.append(DefaultParamsManager.getPayPrivateKey());
        return Md5Utils.md5(sb.toString());
    }
}

/*
 * Produces one trace id per generator instance. On the first call it hashes a string built from
 * the app key, channel id, device Android id, the current time to the second and a random UUID,
 * then caches the hex digest. Every later call returns that same value, lowercased. The method is
 * synchronized, so concurrent first calls build the id only once.
 */
package com.zeus.analytics.impl.core.traceid;

import android.text.TextUtils;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.utils.DeviceUtils;
import com.zeus.core.impl.utils.UUIDUtils;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DefaultTraceIdGenerator implements ITraceIdGenerator {

    private String mTraceId;

    @Override
    public synchronized String generate() {
        if (TextUtils.isEmpty(mTraceId)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            StringBuilder sb = new StringBuilder();
            sb.append("traceId");
            sb.append(ZeusSDK.getInstance().getAppKey());
            sb.append(ZeusSDK.getInstance().getChannelId());
            sb.append(DeviceUtils.getAndroidId(ZeusSDK.getInstance().getContext()));
            sb.append(dateFormat.format(new Date()));
            sb.append(UUIDUtils.randomUUID());
            mTraceId = md5(sb.toString());
        }
        // md5 returns null if hashing throws, and in that case a random UUID is cached instead.
        if (TextUtils.isEmpty(mTraceId)) {
            mTraceId = UUIDUtils.randomUUID();
        }
        return mTraceId.toLowerCase();
    }

    private static String md5(String string) {
        String result = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("md5");
            messageDigest.reset();
            messageDigest.update(string.getBytes("UTF-8"));
            byte[] bytes = messageDigest.digest();
            result = byte2hex(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static String byte2hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        String temp;
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF drops sign extension, so byte -1 becomes ff rather than ffffffff.
            // A single digit such as a is padded to 0a, giving 32 characters for the 16-byte
            // digest.
            temp = Integer.toHexString(bytes[i] & 0xFF);
            if (temp.length() == 1) {
                hex.append("0");
            }
            hex.append(temp);
        }
        return hex.toString().toLowerCase();
    }
}

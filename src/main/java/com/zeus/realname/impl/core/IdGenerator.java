package com.zeus.realname.impl.core;

import java.util.UUID;

/**
 * 实名认证上报使用的 id 生成
 */
public class IdGenerator {

    /**
     * 游戏内部成员标识 ai (UUID，调用方去掉 "-" 后为 32 位)
     */
    public static String generateAiId() {
        return UUID.randomUUID().toString();
    }

    /**
     * 游戏内部会话标识 si (32 位)
     */
    public static String generateSessionId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}

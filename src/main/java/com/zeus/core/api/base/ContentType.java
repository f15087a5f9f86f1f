package com.zeus.core.api.base;

/**
 * 敏感词检测的内容类型，以名称作为 bizType 上报
 */
public enum ContentType {
    NICKNAME,
    CHAT,
    SIGNATURE,
    OTHER
}

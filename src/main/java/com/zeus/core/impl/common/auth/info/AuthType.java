package com.zeus.core.impl.common.auth.info;

/**
 * 授权类型
 */
public enum AuthType {

    // 游客模式
    AUTO,

    //手动用户(用户注册)
    MANUAL,

    // 第三方授权类型
    THIRD,

    //手机登录
    PHONE;
}

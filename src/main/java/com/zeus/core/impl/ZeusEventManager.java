/*
 * Lazily created singleton whose onEvent only writes the event type and message to the debug log;
 * it has no other side effect.
 */
package com.zeus.core.impl;

import com.zeus.log.api.LogUtils;

/**
 * SDK事件（如 2 登录成功，7 跳转应用市场），输出日志
 */
public class ZeusEventManager {

    private static final String TAG = ZeusEventManager.class.getName();
    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile ZeusEventManager sInstance;

    private ZeusEventManager() {
    }

    public static ZeusEventManager getInstance() {
        if (sInstance == null) {
            synchronized (ZeusEventManager.class) {
                if (sInstance == null) {
                    sInstance = new ZeusEventManager();
                }
            }
        }
        return sInstance;
    }

    public void onEvent(int type, String msg) {
        LogUtils.d(TAG, "[zeus event] type=" + type + ",msg=" + msg);
    }
}

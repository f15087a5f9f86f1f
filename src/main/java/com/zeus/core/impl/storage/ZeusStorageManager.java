/*
 * Answers switch and config lookups by asking RemoteConfigManager first and falling back to
 * DefaultConfig when the remote side lacks the key. init must run before any lookup: it loads
 * DefaultConfig, then starts and subscribes RemoteConfigManager. destroy releases them in the
 * reverse order.
 */
package com.zeus.core.impl.storage;

import android.content.Context;

import com.zeus.log.api.LogUtils;
import com.zeus.remoteconfig.config.RemoteConfigManager;

/**
 * 开关/配置读取：优先在线参数（RemoteConfigManager），没有该key时取默认配置（assets zeus_default_config）
 */
public class ZeusStorageManager {

    private static final String TAG = ZeusStorageManager.class.getName();
    private static volatile ZeusStorageManager sInstance;

    private ZeusStorageManager() {
    }

    public static ZeusStorageManager getInstance() {
        if (sInstance == null) {
            synchronized (ZeusStorageManager.class) {
                if (sInstance == null) {
                    sInstance = new ZeusStorageManager();
                }
            }
        }
        return sInstance;
    }

    public void init(Context context) {
        LogUtils.d(TAG, "[zeus storage init] ");
        DefaultConfig.getInstance().init(context);
        RemoteConfigManager.getInstance().init(context);
        RemoteConfigManager.getInstance().subscribe();
    }

    public void destroy() {
        RemoteConfigManager.getInstance().release();
        DefaultConfig.getInstance().destroy();
    }

    public boolean containsKey(String key) {
        // A key counts as present in the defaults only when its string value is non-null.
        return RemoteConfigManager.getInstance().hasKey(key) || DefaultConfig.getInstance().getString(key) != null;
    }

    public boolean getBoolean(String key) {
        // The fallback is decided per key: any remote value, even false, hides the default for
        // that key.
        if (RemoteConfigManager.getInstance().hasKey(key)) {
            return RemoteConfigManager.getInstance().getBoolean(key);
        }
        return DefaultConfig.getInstance().getBoolean(key);
    }

    public String getString(String key) {
        // Likewise a remote string, even an empty one, is returned instead of the default whenever
        // the remote side has the key.
        if (RemoteConfigManager.getInstance().hasKey(key)) {
            return RemoteConfigManager.getInstance().getString(key);
        }
        return DefaultConfig.getInstance().getString(key);
    }
}

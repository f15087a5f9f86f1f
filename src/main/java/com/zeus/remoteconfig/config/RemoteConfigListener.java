/*
 * Builds a new map from a successful key-value fetch and swaps it into
 * RemoteConfigManager.mLocalConfig as a whole. A null or empty list and any failure are only
 * logged, and they leave the previous map in place.
 */
package com.zeus.remoteconfig.config;

import android.text.TextUtils;

import com.zeus.log.api.LogUtils;
import com.zeus.remoteconfig.config.fetch.ConfigCallback;
import com.zeus.remoteconfig.core.entity.ConfigInfo;

import java.util.HashMap;
import java.util.List;

/**
 * 键值配置订阅：把每项的 key/默认值 写入 RemoteConfigManager.mLocalConfig，
 * 作为条件配置中找不到该 key 时的取值
 */
class RemoteConfigListener implements ConfigCallback {

    final RemoteConfigManager manager;

    RemoteConfigListener(RemoteConfigManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(List<ConfigInfo> infos) {
        if (infos == null || infos.size() == 0) {
            return;
        }
        HashMap<String, String> config = new HashMap<>();
        for (ConfigInfo info : infos) {
            // Entries with an empty key or a null default are dropped. A repeated key keeps its
            // last entry, e.g. [a=1, a=2] gives {a=2}.
            if (!TextUtils.isEmpty(info.getKey()) && info.getDefaultValue() != null) {
                config.put(info.getKey(), info.getDefaultValue());
            }
        }
        // Replacing the whole map means a key missing from this fetch disappears instead of
        // keeping an older value.
        manager.mLocalConfig = config;
        LogUtils.d(RemoteConfigManager.LOG_TAG, "[remote key-value config] " + config);
    }

    @Override
    public void onFailed(int code, String msg) {
        LogUtils.w(RemoteConfigManager.LOG_TAG, "[remote key-value config failed] code=" + code + ",msg=" + msg);
    }
}

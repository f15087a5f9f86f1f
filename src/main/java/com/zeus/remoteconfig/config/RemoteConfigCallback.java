/*
 * Receives the result of a condition-config fetch and hands a non-empty list to the shared
 * RemoteConfigManager through applyConfigs. A null or empty list and any failure are only logged,
 * and the manager is not touched.
 */
package com.zeus.remoteconfig.config;

import com.zeus.log.api.LogUtils;
import com.zeus.remoteconfig.config.fetch.ConfigCallback;
import com.zeus.remoteconfig.core.entity.ConfigInfo;

import java.util.List;

/**
 * 服务端条件配置拉取回调（持久化由 ConfigLoader 完成）
 */
class RemoteConfigCallback implements ConfigCallback {

    final RemoteConfigManager manager;

    RemoteConfigCallback(RemoteConfigManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(List<ConfigInfo> infos) {
        LogUtils.d(RemoteConfigManager.LOG_TAG, "[fetch remote condition config success] " + (infos != null ? infos.size() : 0));
        if (infos != null && infos.size() > 0) {
            manager.applyConfigs(infos);
        }
    }

    @Override
    public void onFailed(int code, String msg) {
        LogUtils.w(RemoteConfigManager.LOG_TAG, "[fetch remote config failed] code=" + code + ",msg=" + msg);
    }
}

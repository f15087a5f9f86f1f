/*
 * RemoteConfigManager.subscribe registers this callback with ConfigSubscriber. A non-empty list of
 * config entries is passed to the manager's applyConfigs. A failure is only logged as a warning,
 * so the current configs stay in place.
 */
package com.zeus.remoteconfig.config;

import com.zeus.log.api.LogUtils;
import com.zeus.remoteconfig.config.fetch.ConfigCallback;
import com.zeus.remoteconfig.core.entity.ConfigInfo;

import java.util.List;

class ConditionConfigCallback implements ConfigCallback {

    final RemoteConfigManager manager;

    ConditionConfigCallback(RemoteConfigManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(List<ConfigInfo> infos) {
        // Null or empty lists are ignored, which leaves the manager's current configs untouched.
        if (infos != null && infos.size() > 0) {
            manager.applyConfigs(infos);
        }
    }

    @Override
    public void onFailed(int code, String msg) {
        LogUtils.w(RemoteConfigManager.LOG_TAG, "[fetch remote condition config failed] code=" + code + ",msg=" + msg);
    }
}

/*
 * Receives a fetched or cached config list, or an error code and message.
 */
package com.zeus.remoteconfig.config.fetch;

import com.zeus.remoteconfig.core.entity.ConfigInfo;

import java.util.List;

/**
 * 远程配置加载回调
 */
public interface ConfigCallback {

    void onSuccess(List<ConfigInfo> infos);

    void onFailed(int code, String msg);
}

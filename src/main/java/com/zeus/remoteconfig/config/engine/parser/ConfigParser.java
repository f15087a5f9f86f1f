package com.zeus.remoteconfig.config.engine.parser;

import com.zeus.remoteconfig.config.engine.entity.RemoteConfigItem;
import com.zeus.remoteconfig.core.entity.ConfigInfo;

/**
 * 远程配置解析器
 */
public interface ConfigParser {

    /**
     * @return 解析后的配置项，无效配置返回 null
     */
    RemoteConfigItem parse(ConfigInfo info);
}

/*
 * Keeps the key, default value and rule list of one parsed config entry in final fields exactly as
 * passed. The list is not copied and nothing is null-checked.
 */
package com.zeus.remoteconfig.config.engine.entity;

import java.util.List;

/**
 * 解析后的远程配置项
 */
public class RemoteConfigItem {

    private final String key;
    private final String defaultValue;
    private final List<ConditionRule> rules;

    public RemoteConfigItem(String key, String defaultValue, List<ConditionRule> rules) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.rules = rules;
    }

    public String getKey() {
        return key;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public List<ConditionRule> getRules() {
        return rules;
    }
}

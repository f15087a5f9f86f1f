/*
 * Immutable holder for one raw config item read from the fetch response or cache.
 * DefaultConfigParser later turns its rules text into conditions.
 */
package com.zeus.remoteconfig.core.entity;

/**
 * 远程配置原始数据项：key、默认值及未解析的条件规则（JSON 数组文本）
 */
public class ConfigInfo {

    private String key;
    private String defaultValue;
    /**
     * ConfigLoader stores null here when the item had no rules array.
     */
    private String rules;

    public ConfigInfo(String key, String defaultValue, String rules) {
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

    public String getRules() {
        return rules;
    }

    @Override
    public String toString() {
        return "ConfigInfo{key='" + key + "', defaultValue='" + defaultValue + "', rules=" + rules + "}";
    }
}

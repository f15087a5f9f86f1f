/*
 * Holds whether a rule matched. The matcher sets value to null whenever matched is false.
 */
package com.zeus.remoteconfig.config.engine.entity;

/**
 * 条件规则匹配结果
 */
public class ConditionResult {

    public boolean matched;
    public String value;

    public ConditionResult(boolean matched, String value) {
        this.matched = matched;
        this.value = value;
    }
}

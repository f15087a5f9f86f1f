/*
 * Collects the values a rule is matched against. Every value is stored as a string keyed by
 * ParamKey, and the matcher parses numeric ones itself.
 */
package com.zeus.remoteconfig.config.engine.entity;

import java.util.EnumMap;
import java.util.Map;

/**
 * 条件匹配时的玩家/设备参数
 */
public class RemoteParams {

    private final Map<ParamKey, String> mParams = new EnumMap<>(ParamKey.class);

    /**
     * A null key or value is ignored, so the parameter stays absent and any condition on it fails.
     * A repeated put overwrites the earlier value.
     */
    public void put(ParamKey key, String value) {
        if (key != null && value != null) {
            mParams.put(key, value);
        }
    }

    public void put(ParamKey key, int value) {
        put(key, String.valueOf(value));
    }

    public void put(ParamKey key, float value) {
        put(key, String.valueOf(value));
    }

    public void put(ParamKey key, long value) {
        put(key, String.valueOf(value));
    }

    public String get(ParamKey key) {
        return mParams.get(key);
    }

    @Override
    public String toString() {
        return mParams.toString();
    }
}

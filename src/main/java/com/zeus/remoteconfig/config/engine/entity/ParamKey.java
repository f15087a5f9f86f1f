/*
 * Lists the parameters a rule condition may test. Each one is tied to the string used in server
 * rules and to a flag that tells the matcher whether to compare its values as numbers.
 */
package com.zeus.remoteconfig.config.engine.entity;

/**
 * 条件参数，key 为服务端规则中 param 字段的取值
 */
public enum ParamKey {
    USER_LIST("user_list", false),
    USER_ID("user_id", false),
    POSITION("position", false),
    APP_VERSION("app_version", true),
    CHANNEL("channel", false),
    PAY_AMOUNT("pay_amount", true),
    PLAY_DURATION("play_duration", true),
    AD_PLATFORM("ad_platform", false),
    GAME_NAME("game_name", false),
    DATE_YEAR("date_year", true),
    DATE_MONTH("date_month", true),
    DATE_DAY("date_day", true),
    DATE_HOUR("date_hour", true),
    DATE_MINUTE("date_minute", true),
    DATE_WEEK("date_week", true),
    APP_PUBLISHER("app_publisher", false);

    private final String key;
    private final boolean numeric;

    ParamKey(String key, boolean numeric) {
        this.key = key;
        this.numeric = numeric;
    }

    public String getKey() {
        return key;
    }

    /**
     * 数值型参数按数值比较
     */
    public boolean isNumeric() {
        return numeric;
    }

    /**
     * The lookup ignores case, so "APP_VERSION" and "app_version" both give APP_VERSION. An
     * unknown or null key gives null, because equalsIgnoreCase(null) is false.
     */
    public static ParamKey fromKey(String key) {
        for (ParamKey paramKey : values()) {
            if (paramKey.key.equalsIgnoreCase(key)) {
                return paramKey;
            }
        }
        return null;
    }
}

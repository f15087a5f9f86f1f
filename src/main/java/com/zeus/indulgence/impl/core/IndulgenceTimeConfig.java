/*
 * Mutable holder for one time-window rule, kept as three raw strings. The class does no parsing or
 * checking, so the documented formats hold only if whoever fills and reads the fields keeps them.
 */
package com.zeus.indulgence.impl.core;

/**
 * 时段防沉迷配置
 * type: dayrange(days: yyyyMMdd-yyyyMMdd) / weekdays(days: 1-7, 如 "5,6,7")
 * time: HH:mm-HH:mm
 */
public class IndulgenceTimeConfig {
    private String type;
    private String days;
    private String time;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "IndulgenceTimeConfig{" +
                "type='" + type + '\'' +
                ", days='" + days + '\'' +
                ", time='" + time + '\'' +
                '}';
    }
}

/*
 * Error report holding a category string, free-text info and a long timestamp, sent through
 * ZeusAnalyticsManager.errorEvent.
 */
package com.zeus.analytics.impl.ifc.entity;

/**
 * 错误事件（type: crash/net/pay/ads）
 */
public class ErrorEvent {

    /**
     * Any string is accepted; the categories listed above are not checked.
     */
    private String type;
    private String info;
    /**
     * Zero unless setTimestamp is called; this class does not fill it itself.
     */
    private long timestamp;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // String fields are quoted; the timestamp prints as a plain number.
        return "ErrorEvent{type='" + type + "', info='" + info + "', timestamp=" + timestamp + "}";
    }
}

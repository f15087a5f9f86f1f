/*
 * Row model for a notification-message table. The constants name the table and its columns, and
 * the fields hold one row's values. toContentValues turns those values into a ContentValues map
 * keyed by the column names, and fills in a timestamp on the first write when none was set.
 */
package com.zeus.core.impl.common.database.model;

import android.content.ContentValues;

public class NotificationMessageModel {
    public static final String TABLE_NAME = "zeus_notification_message_info";
    /**
     * Reuses the platform's standard "_id" column name so the table fits code that expects
     * BaseColumns.
     */
    public static final String ID = android.provider.BaseColumns._ID;
    public static final String MESSAGE_ID = "messageId";
    public static final String MESSAGE_TYPE = "messageType";
    public static final String MESSAGE_SHOW_TIME = "messageShowTime";
    public static final String MESSAGE_SHOW_COUNT = "messageShowCount";
    public static final String TIMESTAMP = "timestamp";
    private int id;
    private int messageId;
    private int messageType;
    private long messageShowTime;
    private int messageShowCount;
    private long timestamp;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public long getMessageShowTime() {
        return messageShowTime;
    }

    public void setMessageShowTime(long messageShowTime) {
        this.messageShowTime = messageShowTime;
    }

    public int getMessageShowCount() {
        return messageShowCount;
    }

    public void setMessageShowCount(int messageShowCount) {
        this.messageShowCount = messageShowCount;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "NotificationMessageModel{" +
                "id=" + id +
                ", messageId='" + messageId + '\'' +
                ", messageType='" + messageType + '\'' +
                ", messageShowTime='" + messageShowTime + '\'' +
                ", messageShowCount='" + messageShowCount + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }

    /**
     * Builds the map from every field except id, so this map never writes the id column.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(MESSAGE_ID, messageId);
        values.put(MESSAGE_TYPE, messageType);
        values.put(MESSAGE_SHOW_TIME, messageShowTime);
        values.put(MESSAGE_SHOW_COUNT, messageShowCount);
        // A zero timestamp counts as unset. It is replaced with the current wall-clock millis and
        // stored back in the field, so a second call returns the same value rather than a newer
        // time.
        if (timestamp == 0) {
            timestamp = System.currentTimeMillis();
        }
        values.put(TIMESTAMP, timestamp);
        return values;
    }
}

/*
 * Holds one error_info row and turns it into ContentValues for writing. The id is read back from
 * queries but is not written, which leaves it to the AUTOINCREMENT key.
 */
package com.zeus.core.impl.error.database.model;

import android.content.ContentValues;

/**
 * 错误信息（表 error_info）
 */
public class ErrorInfoModel {
    public static final String TABLE_NAME = "error_info";
    public static final String ID = android.provider.BaseColumns._ID;
    public static final String VALUE = "value";
    public static final String TIMESTAMP = "timestamp";

    private int id;
    private String value;
    private long timestamp;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "ErrorInfoModel{" +
                "id=" + id +
                ", value=" + value +
                ", timestamp=" + timestamp +
                '}';
    }

    /**
     * Only value and timestamp are written, so an insert gets a new row id.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(VALUE, value);
        // Zero counts as unset: the current time goes into both the values and the field, so
        // repeated calls write the same timestamp.
        if (timestamp == 0) {
            timestamp = System.currentTimeMillis();
        }
        values.put(TIMESTAMP, timestamp);
        return values;
    }
}

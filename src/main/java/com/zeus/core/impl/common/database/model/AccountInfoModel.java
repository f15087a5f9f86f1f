/*
 * Row model for an account's real-name status. It has getters and setters over six fields,
 * column-name constants for the table zeus_account_info, and toContentValues, which builds the
 * values for writing a row.
 */
package com.zeus.core.impl.common.database.model;

import android.content.ContentValues;

/**
 * 账号实名信息（表 zeus_account_info）
 */
public class AccountInfoModel {
    public static final String TABLE_NAME = "zeus_account_info";
    /**
     * Row id column named by the platform's BaseColumns; toContentValues does not write it.
     */
    public static final String ID = android.provider.BaseColumns._ID;
    public static final String ACCOUNT_ID = "account_id";
    /**
     * Stored as an integer by toContentValues: 1 for true and 0 for false.
     */
    public static final String IS_REAL_NAME = "is_real_name";
    public static final String REAL_NAME = "real_name";
    public static final String ID_CARD = "id_card";
    public static final String TIMESTAMP = "timestamp";

    private int id;
    private String accountId;
    /**
     * Field behind isRealName and setIsRealName, mapped to the IS_REAL_NAME column.
     */
    private boolean realNameFlag;
    private String realName;
    private String idCard;
    private long timestamp;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public boolean isRealName() {
        return realNameFlag;
    }

    public void setIsRealName(boolean isRealName) {
        this.realNameFlag = isRealName;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Leaves realName and idCard out of the text, so printing the model does not show them.
        return "AccountInfoModel{" +
                "id=" + id +
                ", accountId=" + accountId +
                ", realNameFlag=" + realNameFlag +
                ", timestamp=" + timestamp +
                '}';
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(ACCOUNT_ID, accountId);
        values.put(IS_REAL_NAME, realNameFlag ? 1 : 0);
        values.put(REAL_NAME, realName);
        values.put(ID_CARD, idCard);
        // A zero timestamp is filled with the current time and written back to the field, so a
        // second call returns the same value instead of a new one.
        if (timestamp == 0) {
            timestamp = System.currentTimeMillis();
        }
        values.put(TIMESTAMP, timestamp);
        return values;
    }
}

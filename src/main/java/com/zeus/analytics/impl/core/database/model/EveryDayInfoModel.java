/*
 * Holds one row of the daily statistics table: the date, that day's recharge count and recharge
 * amount, the number of reward ads shown, and a record time. Callers fill it through setters and
 * call toContentValues to get a column-to-value map for writing the row. The public constants name
 * the table and its columns.
 */
package com.zeus.analytics.impl.core.database.model;

import android.content.ContentValues;

/**
 * @desc : 每日统计数据表
 */
public class EveryDayInfoModel {

    /**
     * Table and column names. ID names the key column, which toContentValues never writes.
     */
    public static final String TABLE_NAME = "zeus_everyday_info";
    public static final String ID = "_id";
    public static final String DATE = "date";
    public static final String TODAY_RECHARGE_COUNT = "today_recharge_count";
    public static final String TODAY_RECHARGE_MONEY = "today_recharge_money";
    public static final String TODAY_SHOW_REWARD_AD_COUNT = "today_show_reward_ad_count";
    public static final String TIMESTAMP = "timestamp";

    private int id;
    private String date;
    private int todayRechargeCount;
    private int todayRechargeMoney;
    private int todayShowRewardAdCount;
    private long timestamp;

    public EveryDayInfoModel() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getTodayRechargeCount() {
        return todayRechargeCount;
    }

    public void setTodayRechargeCount(int todayRechargeCount) {
        this.todayRechargeCount = todayRechargeCount;
    }

    public int getTodayRechargeMoney() {
        return todayRechargeMoney;
    }

    public void setTodayRechargeMoney(int todayRechargeMoney) {
        this.todayRechargeMoney = todayRechargeMoney;
    }

    public int getTodayShowRewardAdCount() {
        return todayShowRewardAdCount;
    }

    public void setTodayShowRewardAdCount(int todayShowRewardAdCount) {
        this.todayShowRewardAdCount = todayShowRewardAdCount;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Builds the column map from every field except id. A zero timestamp is replaced by the
     * current time and also stored back in the object, so a second call returns that same time
     * rather than a new one. A nonzero timestamp set by the caller is kept as is.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(DATE, date);
        contentValues.put(TODAY_RECHARGE_COUNT, todayRechargeCount);
        contentValues.put(TODAY_RECHARGE_MONEY, todayRechargeMoney);
        contentValues.put(TODAY_SHOW_REWARD_AD_COUNT, todayShowRewardAdCount);
        if (timestamp == 0) {
            this.timestamp = System.currentTimeMillis();
        }
        contentValues.put(TIMESTAMP, timestamp);
        return contentValues;
    }
}

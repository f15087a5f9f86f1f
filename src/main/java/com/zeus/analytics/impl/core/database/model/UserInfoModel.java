/*
 * Holds a user profile row: identity, source channel, tag, level, stage, max round, VIP level,
 * running totals of recharges, launches and reward ads, and the app version. Setters fill it, and
 * toContentValues maps every field except id to its column for writing.
 */
package com.zeus.analytics.impl.core.database.model;

import android.content.ContentValues;

/**
 * @desc : 用户数据表
 */
public class UserInfoModel {

    /**
     * Table name and column names. ID names the key column, which toContentValues never writes.
     */
    public static final String TABLE_NAME = "zeus_user_info";
    public static final String ID = "_id";
    public static final String USER_ID = "user_id";//用户唯一标识
    public static final String USER_CREATE_TIME = "user_create_time";//用户创建角色时间
    public static final String USER_SOURCE = "user_source";//用户来源渠道
    public static final String USER_TAG = "user_tag";//用户标签
    public static final String USER_LV = "user_lv";//用户等级
    public static final String USER_STAGE = "user_stage";//用户当前阶段
    public static final String USER_MAX_ROUND = "user_max_round";//用户最大轮数
    public static final String USER_VIP = "user_vip";//玩家VIP等级
    public static final String TOTAL_RECHARGE_COUNT = "total_recharge_count";
    public static final String TOTAL_RECHARGE_MONEY = "total_recharge_money";
    public static final String TOTAL_LAUNCH_COUNT = "total_launch_count";//总启动次数
    public static final String TOTAL_SHOW_REWARD_AD_COUNT = "total_show_reward_ad_count";//总观看广告次数
    public static final String APP_VERSION_CODE = "app_version_code";//版本号
    public static final String APP_VERSION_NAME = "app_version_name";//版本名称
    public static final String TIMESTAMP = "timestamp";//时间戳

    private int id;
    /**
     * String fields start as empty strings and userSource as "0", so a freshly built model writes
     * those values instead of nulls. Numeric fields start at zero.
     */
    private String userId = "";
    /**
     * Kept as a long like timestamp, but toContentValues writes it as given and does not fill it
     * in when it is zero.
     */
    private long userCreateTime;
    private String userSource = "0";
    private String userTag = "";
    private int userLv;
    private String userStage = "";
    /**
     * Max round is kept and written as a string, not a number.
     */
    private String userMaxRound = "";
    private int userVip;
    /**
     * Totals are plain ints set by the caller, and the model never adds to them. To increment one,
     * read the current value, change it, and set it back.
     */
    private int totalRechargeCount;
    private int totalRechargeMoney;
    private int totalLaunchCount;
    private int totalShowRewardAdCount;
    private long appVersionCode;
    private String appVersionName = "";
    private long timestamp;

    public UserInfoModel() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getUserCreateTime() {
        return userCreateTime;
    }

    public void setUserCreateTime(long userCreateTime) {
        this.userCreateTime = userCreateTime;
    }

    public String getUserSource() {
        return userSource;
    }

    public void setUserSource(String userSource) {
        this.userSource = userSource;
    }

    public String getUserTag() {
        return userTag;
    }

    public void setUserTag(String userTag) {
        this.userTag = userTag;
    }

    public int getUserLv() {
        return userLv;
    }

    public void setUserLv(int userLv) {
        this.userLv = userLv;
    }

    public String getUserStage() {
        return userStage;
    }

    public void setUserStage(String userStage) {
        this.userStage = userStage;
    }

    public String getUserMaxRound() {
        return userMaxRound;
    }

    public void setUserMaxRound(String userMaxRound) {
        this.userMaxRound = userMaxRound;
    }

    public int getUserVip() {
        return userVip;
    }

    public void setUserVip(int userVip) {
        this.userVip = userVip;
    }

    public int getTotalRechargeCount() {
        return totalRechargeCount;
    }

    public void setTotalRechargeCount(int totalRechargeCount) {
        this.totalRechargeCount = totalRechargeCount;
    }

    public int getTotalRechargeMoney() {
        return totalRechargeMoney;
    }

    public void setTotalRechargeMoney(int totalRechargeMoney) {
        this.totalRechargeMoney = totalRechargeMoney;
    }

    public int getTotalLaunchCount() {
        return totalLaunchCount;
    }

    public void setTotalLaunchCount(int totalLaunchCount) {
        this.totalLaunchCount = totalLaunchCount;
    }

    public int getTotalShowRewardAdCount() {
        return totalShowRewardAdCount;
    }

    public void setTotalShowRewardAdCount(int totalShowRewardAdCount) {
        this.totalShowRewardAdCount = totalShowRewardAdCount;
    }

    public long getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(long appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Writes fourteen columns in the order of the constants, then timestamp. A zero timestamp
     * becomes the current time and is saved into the field, so later calls reuse that time. A
     * value set by the caller passes through unchanged.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(USER_ID, userId);
        contentValues.put(USER_CREATE_TIME, userCreateTime);
        contentValues.put(USER_SOURCE, userSource);
        contentValues.put(USER_TAG, userTag);
        contentValues.put(USER_LV, userLv);
        contentValues.put(USER_STAGE, userStage);
        contentValues.put(USER_MAX_ROUND, userMaxRound);
        contentValues.put(USER_VIP, userVip);
        contentValues.put(TOTAL_RECHARGE_COUNT, totalRechargeCount);
        // Recharge money is an int like the count, and this class does no unit conversion.
        contentValues.put(TOTAL_RECHARGE_MONEY, totalRechargeMoney);
        contentValues.put(TOTAL_LAUNCH_COUNT, totalLaunchCount);
        contentValues.put(TOTAL_SHOW_REWARD_AD_COUNT, totalShowRewardAdCount);
        contentValues.put(APP_VERSION_CODE, appVersionCode);
        contentValues.put(APP_VERSION_NAME, appVersionName);
        // Only timestamp gets a default here. userCreateTime stays zero if it is never set.
        if (timestamp == 0) {
            this.timestamp = System.currentTimeMillis();
        }
        contentValues.put(TIMESTAMP, timestamp);
        return contentValues;
    }
}

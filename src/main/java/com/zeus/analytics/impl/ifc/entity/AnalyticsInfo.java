/*
 * Mutable snapshot of user statistics: identity and trace strings, level and VIP numbers, and
 * lifetime and same-day recharge and reward-ad counters. It has only getters, setters and a
 * toString that prints every field.
 */
package com.zeus.analytics.impl.ifc.entity;

/**
 * 统计信息快照
 */
public class AnalyticsInfo {

    /**
     * Strings default to null and numbers to 0 until set.
     */
    private String traceId;
    private String userId;
    /**
     * The only long field; this class fixes no unit for it.
     */
    private long userCreateTime;
    private String userSource;
    private String userTag;
    private int userLv;
    /**
     * Stage and max round are kept as text while level is an int, so they may hold non-numeric
     * values.
     */
    private String userStage;
    private String userMaxRound;
    private int userVip;
    private int totalRechargeCount;
    /**
     * Stored as an int with no unit; it holds at most 2147483647.
     */
    private int totalRechargeMoney;
    private int totalLaunchCount;
    private int totalShowRewardAdCount;
    private int age;
    /**
     * An int rather than a boolean, so more than two states can be stored.
     */
    private int realName;
    /**
     * Same-day counterparts of the totals; this class does not reset them when the day changes.
     */
    private int todayRechargeCount;
    private int todayRechargeMoney;
    private int todayShowRewardAdCount;

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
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

    /**
     * Setters store values as given; zero or negative numbers are not rejected.
     */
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

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getRealName() {
        return realName;
    }

    public void setRealName(int realName) {
        this.realName = realName;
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

    @Override
    public String toString() {
        // Prints every field in declaration order, with strings in single quotes.
        return "AnalyticsInfo{"
                + "traceId='" + traceId + "'"
                + ", userId='" + userId + "'"
                + ", userCreateTime=" + userCreateTime
                + ", userSource='" + userSource + "'"
                + ", userTag='" + userTag + "'"
                + ", userLv=" + userLv
                + ", userStage='" + userStage + "'"
                + ", userMaxRound='" + userMaxRound + "'"
                + ", userVip=" + userVip
                + ", totalRechargeCount=" + totalRechargeCount
                + ", totalRechargeMoney=" + totalRechargeMoney
                + ", totalLaunchCount=" + totalLaunchCount
                + ", totalShowRewardAdCount=" + totalShowRewardAdCount
                + ", age=" + age
                + ", realName=" + realName
                + ", todayRechargeCount=" + todayRechargeCount
                + ", todayRechargeMoney=" + todayRechargeMoney
                + ", todayShowRewardAdCount=" + todayShowRewardAdCount + "}";
    }
}

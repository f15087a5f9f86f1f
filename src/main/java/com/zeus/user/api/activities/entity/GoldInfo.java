/*
 * Mutable bean for a gold query result, filled through setters. goldNum is 0 and the string fields
 * are null until set.
 */
package com.zeus.user.api.activities.entity;

/**
 * 渠道金币活动查询结果
 */
public class GoldInfo {

    private String aid;
    private String openId;
    private int goldNum;

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public int getGoldNum() {
        return goldNum;
    }

    public void setGoldNum(int goldNum) {
        this.goldNum = goldNum;
    }

    /**
     * Prints all three fields in a single line, which is handy in log output.
     */
    @Override
    public String toString() {
        return "GoldInfo{"
                + "aid='" + aid + "'"
                + ", openId='" + openId + "'"
                + ", goldNum=" + goldNum + "}";
    }
}

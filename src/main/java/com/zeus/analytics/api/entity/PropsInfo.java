/*
 * Describes one item kind and its count; lists of these go to the analytics props get and consume
 * events.
 */
package com.zeus.analytics.api.entity;

/**
 * 道具信息
 */
public class PropsInfo {

    private String propsId;
    private String propsName;
    /**
     * Defaults to 0 when never set; no range is checked.
     */
    private int propsNum;

    public String getPropsId() {
        return propsId;
    }

    public void setPropsId(String propsId) {
        this.propsId = propsId;
    }

    public String getPropsName() {
        return propsName;
    }

    public void setPropsName(String propsName) {
        this.propsName = propsName;
    }

    public int getPropsNum() {
        return propsNum;
    }

    public void setPropsNum(int propsNum) {
        this.propsNum = propsNum;
    }

    /**
     * String fields are quoted, so an unset name prints as 'null'.
     */
    @Override
    public String toString() {
        return "PropsInfo{"
                + "propsId='" + propsId + "'"
                + ", propsName='" + propsName + "'"
                + ", propsNum=" + propsNum + "}";
    }
}

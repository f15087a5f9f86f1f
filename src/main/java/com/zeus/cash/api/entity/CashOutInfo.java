/*
 * Mutable details of one cash-out request: account, real name, order id, reason and amount in fen,
 * with getters, setters and a toString.
 */
package com.zeus.cash.api.entity;

/**
 * 提现信息
 */
public class CashOutInfo {

    private String account;
    private String realName;
    private String orderId;
    private String reason;
    /**
     * 提现金额（分）
     */
    private int cash;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getCash() {
        return cash;
    }

    public void setCash(int cash) {
        // Zero or negative amounts are stored as given.
        this.cash = cash;
    }

    @Override
    public String toString() {
        // Prints all five fields, with strings in single quotes.
        return "CashOutInfo{" +
                "account='" + account + '\'' +
                ", realName='" + realName + '\'' +
                ", orderId='" + orderId + '\'' +
                ", reason='" + reason + '\'' +
                ", cash=" + cash +
                '}';
    }
}

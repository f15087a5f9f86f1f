/*
 * Mutable bean for one cash-out order: an order id, an amount in fen and a date kept as a plain
 * string.
 */
package com.zeus.cash.api.entity;

/**
 * 提现订单信息
 */
public class CashOutOrderInfo {

    private String orderId;
    /**
     * 提现金额（分）
     */
    private int cash;
    /**
     * Kept as the raw string; nothing here parses or checks its format.
     */
    private String date;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getCash() {
        return cash;
    }

    /**
     * Amount in fen, so 150 means 1.50 yuan; no range check is done.
     */
    public void setCash(int cash) {
        this.cash = cash;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public String toString() {
        return "CashOutOrderInfo{" +
                "orderId='" + orderId + '\'' +
                ", cash=" + cash +
                ", date='" + date + '\'' +
                '}';
    }
}

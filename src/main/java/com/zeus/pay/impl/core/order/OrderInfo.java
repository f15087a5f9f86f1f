/*
 * Immutable pair of an order id and a data string, both set only in the constructor; toString
 * prints both for logging.
 */
package com.zeus.pay.impl.core.order;

/**
 * 服务器下单结果：Zeus 订单号 + 服务器返回的渠道数据
 */
public class OrderInfo {

    private String orderId;
    private String data;

    public OrderInfo(String orderId, String data) {
        this.orderId = orderId;
        this.data = data;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "OrderInfo{" +
                "orderId='" + orderId + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}

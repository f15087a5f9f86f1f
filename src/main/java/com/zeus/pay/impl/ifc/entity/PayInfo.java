/*
 * Immutable pairing of the platform order id with the caller's PayParams, set once in the
 * constructor. The PayParams reference is kept as given, so later changes made by the caller show
 * up here too.
 */
package com.zeus.pay.impl.ifc.entity;

import com.zeus.pay.api.entity.PayParams;

/**
 * 下单信息：Zeus 订单号 + 支付参数
 */
public class PayInfo {

    private String zeusOrderId;
    private PayParams payParams;

    public PayInfo(String zeusOrderId, PayParams payParams) {
        this.zeusOrderId = zeusOrderId;
        this.payParams = payParams;
    }

    public String getZeusOrderId() {
        return zeusOrderId;
    }

    public PayParams getPayParams() {
        return payParams;
    }

    @Override
    public String toString() {
        return "PayInfo{" +
                "zeusOrderId='" + zeusOrderId + '\'' +
                ", payParams=" + payParams +
                '}';
    }
}

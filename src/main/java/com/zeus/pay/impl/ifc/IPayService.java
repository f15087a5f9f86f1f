/*
 * Contract a payment channel implements: it names its platform, says which methods it supports,
 * runs a payment, queries order info, and is told when an order completes, with the isReOrder
 * flag.
 */
package com.zeus.pay.impl.ifc;

import com.zeus.core.impl.base.IService;
import com.zeus.pay.api.OnPayListener;
import com.zeus.pay.api.OnQueryPayOrderListener;
import com.zeus.pay.api.entity.PayOrderInfo;
import com.zeus.pay.api.entity.PayParams;

/**
 * 渠道支付插件接口，服务配置 key 为 pay_service
 */
public interface IPayService extends IService {
    String getPayPlatform();

    boolean isSupportMethod(String method);

    void pay(PayParams payParams, OnPayListener listener);

    void queryPayOrderInfo(OnQueryPayOrderListener listener);

    void reportOrderComplete(PayOrderInfo payOrderInfo, boolean isReOrder);
}

/*
 * Stand-in for the channel's billing plug-in (the channel pay SDK, registered as pay_service in
 * assets/zeus_service_config). The real billing SDK cannot be had, so this plain IPayService drives the SDK's
 * own order flow (Zeus order id, server order, order cache row) and then plays the channel's answer:
 * unpaid unless a test has called setPayResultForTest(true). Paid orders stay "unconsumed" here, as a
 * channel keeps them, until the game reports delivery.
 */
package com.zeus.pay.channel;

import android.content.Context;
import android.text.TextUtils;

import com.zeus.analytics.impl.ifc.entity.PayEvent;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.common.config.DefaultParamsManager;
import com.zeus.log.api.LogUtils;
import com.zeus.pay.api.OnPayListener;
import com.zeus.pay.api.OnQueryPayOrderListener;
import com.zeus.pay.api.entity.PayOrderInfo;
import com.zeus.pay.api.entity.PayParams;
import com.zeus.pay.impl.core.database.PayDatabaseManager;
import com.zeus.pay.impl.core.database.model.PayOrderCacheModel;
import com.zeus.pay.impl.core.order.OrderGenerator;
import com.zeus.pay.impl.core.order.OrderInfo;
import com.zeus.pay.impl.core.order.PayOrderManager;
import com.zeus.pay.impl.ifc.ChannelPayAnalytics;
import com.zeus.pay.impl.ifc.IPayService;
import com.zeus.pay.impl.ifc.entity.PayInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class StubPayService implements IPayService {
    private static final String TAG = StubPayService.class.getName();

    /**
     * 渠道回答未支付时的错误码
     */
    public static final int CODE_NOT_PAID = 12000;

    private static final int STATE_CREATED = 0;
    private static final int STATE_PAID = 1;

    private static final Set<String> SUPPORT_METHODS = new HashSet<>(Arrays.asList("pay", "queryPayOrderInfo", "reportOrderComplete"));

    private static final AtomicInteger CHANNEL_ORDER_SEQ = new AtomicInteger();

    /**
     * 渠道侧已支付、未确认发货的订单
     */
    private static final List<PayOrderInfo> UNCONSUMED_ORDERS = new ArrayList<>();

    private static volatile boolean sPayResult = false;

    private Context mContext;

    /**
     * 仅供测试调用：设置渠道支付结果（true 已支付，false 未支付）
     */
    public static void setPayResultForTest(boolean paid) {
        sPayResult = paid;
    }

    @Override
    public void init(Context context) {
        mContext = context;
        LogUtils.d(TAG, "[stub pay init] " + context);
    }

    @Override
    public void destroy() {
        LogUtils.d(TAG, "[stub pay destroy] " + mContext);
        mContext = null;
    }

    @Override
    public String getPayPlatform() {
        return DefaultParamsManager.getPayPlatform();
    }

    @Override
    public boolean isSupportMethod(String method) {
        return SUPPORT_METHODS.contains(method);
    }

    @Override
    public void pay(final PayParams payParams, final OnPayListener listener) {
        final String zeusOrderId = OrderGenerator.generateOrderNo(ZeusSDK.getInstance().getAppId(), ZeusSDK.getInstance().getChannelId());
        LogUtils.d(TAG, "[stub pay] zeusOrderId=" + zeusOrderId + "," + payParams);
        PayOrderManager.orderToServer(new PayInfo(zeusOrderId, payParams), new Callback<OrderInfo>() {
            @Override
            public void onSuccess(OrderInfo orderInfo) {
                PayOrderCacheModel model = new PayOrderCacheModel();
                model.setPayScene(payParams.getPayScene());
                model.setProductCategory(payParams.getProductCategory());
                model.setGameOrderId(payParams.getOrderId());
                model.setZeusOrderId(zeusOrderId);
                model.setProductId(payParams.getProductId());
                model.setProductName(payParams.getProductName());
                model.setProductDesc(payParams.getProductDesc());
                model.setDeveloperPayload(payParams.getDeveloperPayload());
                model.setPrice(payParams.getPrice());
                model.setPurchaseState(STATE_CREATED);
                boolean saved = PayDatabaseManager.getInstance().insertPayOrderCacheModel(model);
                LogUtils.d(TAG, "[stub pay order created] " + orderInfo + ",cached=" + saved);
                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        channelAnswer(zeusOrderId, payParams, listener);
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String msg) {
                LogUtils.w(TAG, "[stub pay order failed] code=" + code + ",msg=" + msg);
                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPayFailed(code, msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * 渠道支付结果
     */
    private void channelAnswer(String zeusOrderId, PayParams payParams, OnPayListener listener) {
        PayOrderCacheModel model = PayDatabaseManager.getInstance().queryPayOrderCacheModel(zeusOrderId);
        if (!sPayResult) {
            LogUtils.w(TAG, "[stub pay unpaid] " + zeusOrderId);
            if (model != null) {
                PayDatabaseManager.getInstance().deletePayOrderCacheModel(model);
            }
            if (listener != null) {
                listener.onPayFailed(CODE_NOT_PAID, "channel pay not paid.");
            }
            return;
        }
        String channelOrderId = "stub" + System.currentTimeMillis() + CHANNEL_ORDER_SEQ.incrementAndGet();
        if (model != null) {
            model.setChannelOrderId(channelOrderId);
            model.setPurchaseState(STATE_PAID);
            PayDatabaseManager.getInstance().updatePayOrderCacheModel(model);
        }
        PayOrderInfo payOrderInfo = new PayOrderInfo();
        payOrderInfo.setZeusOrderId(zeusOrderId);
        payOrderInfo.setOrderId(payParams.getOrderId());
        payOrderInfo.setChannelOrderId(channelOrderId);
        payOrderInfo.setProductId(payParams.getProductId());
        payOrderInfo.setProductName(payParams.getProductName());
        payOrderInfo.setDeveloperPayload(payParams.getDeveloperPayload());
        synchronized (UNCONSUMED_ORDERS) {
            UNCONSUMED_ORDERS.add(payOrderInfo);
        }
        LogUtils.d(TAG, "[stub pay paid] " + payOrderInfo);

        PayEvent payEvent = new PayEvent();
        payEvent.setPayEvent("channel_pay_success");
        payEvent.setPayPlatform(getPayPlatform());
        payEvent.setPayScene(payParams.getPayScene());
        payEvent.setProductCategory(payParams.getProductCategory());
        payEvent.setZeusOrderId(zeusOrderId);
        payEvent.setGameOrderId(payParams.getOrderId());
        payEvent.setChannelOrderId(channelOrderId);
        payEvent.setProductId(payParams.getProductId());
        payEvent.setProductName(payParams.getProductName());
        payEvent.setProductDesc(payParams.getProductDesc());
        payEvent.setPrice(payParams.getPrice());
        payEvent.setBuyNum(1);
        payEvent.setExtraMessage(payParams.getDeveloperPayload());
        ChannelPayAnalytics.analytics(payEvent);

        if (listener != null) {
            listener.onPaySuccess(payOrderInfo);
        }
    }

    @Override
    public void queryPayOrderInfo(OnQueryPayOrderListener listener) {
        List<PayOrderInfo> list;
        synchronized (UNCONSUMED_ORDERS) {
            list = new ArrayList<>(UNCONSUMED_ORDERS);
        }
        LogUtils.d(TAG, "[stub query pay order] " + list);
        if (listener != null) {
            listener.onQuerySuccess(list);
        }
    }

    @Override
    public void reportOrderComplete(PayOrderInfo payOrderInfo, boolean isReOrder) {
        String zeusOrderId = payOrderInfo.getZeusOrderId();
        LogUtils.d(TAG, "[stub report order complete] " + zeusOrderId + ",isReOrder=" + isReOrder);
        synchronized (UNCONSUMED_ORDERS) {
            Iterator<PayOrderInfo> iterator = UNCONSUMED_ORDERS.iterator();
            while (iterator.hasNext()) {
                if (TextUtils.equals(iterator.next().getZeusOrderId(), zeusOrderId)) {
                    iterator.remove();
                }
            }
        }
        PayOrderCacheModel model = PayDatabaseManager.getInstance().queryPayOrderCacheModel(zeusOrderId);
        if (model != null) {
            PayDatabaseManager.getInstance().deletePayOrderCacheModel(model);
        }
    }
}

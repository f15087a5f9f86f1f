/*
 * Checks and normalizes in-game payment requests, then hands them to a channel payment service
 * that is looked up once, by the name "pay_service", from the service container. A lazily created
 * singleton holds that service and a product-id mapping table that loadProductIdInfo fetches from
 * the server; pay uses the table to swap the game's product id for the channel's id before
 * delegating. Order queries, completion reports, order uploads and result lookups go to the
 * service or to RequestUtils, and results reach callers on the main thread. init passes the
 * context to the order cache database that reportOrderComplete reads, and destroy hands shutdown
 * to the same database manager.
 */
package com.zeus.pay.impl.core;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zeus.analytics.impl.core.AnalyticsManager;
import com.zeus.analytics.impl.ifc.entity.PayEvent;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.IService;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.common.container.ServiceController;
import com.zeus.core.impl.common.net.RequestUtils;
import com.zeus.core.impl.error.ZeusErrorManager;
import com.zeus.indulgence.impl.core.IndulgenceManager;
import com.zeus.log.api.LogUtils;
import com.zeus.pay.api.OnPayListener;
import com.zeus.pay.api.OnQueryPayOrderListener;
import com.zeus.pay.api.entity.PayOrderInfo;
import com.zeus.pay.api.entity.PayParams;
import com.zeus.pay.impl.core.database.PayDatabaseManager;
import com.zeus.pay.impl.core.database.model.PayOrderCacheModel;
import com.zeus.pay.impl.ifc.ChannelPayAnalytics;
import com.zeus.pay.impl.ifc.IPayService;
import com.zeus.pay.impl.ifc.entity.ProductIdInfo;

import java.util.List;

public class PayManager {

    private static final String TAG = PayManager.class.getName();
    /**
     * Used only to serialize creation of the singleton in getInstance.
     */
    private static final Object LOCK = new Object();

    /**
     * Volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
     * constructed instance.
     */
    private static volatile PayManager sInstance;

    /**
     * Stays null when the container has nothing under "pay_service" or the service is not an
     * IPayService; every method that uses it checks for null first and reports a failure or does
     * nothing.
     */
    private IPayService mPayService;

    /**
     * Null until loadProductIdInfo succeeds with non-empty data, and replaced as a whole on each
     * later success; pay skips product id mapping while it is null.
     */
    private List<ProductIdInfo> mProductIdInfoList;

    /**
     * The service is resolved only here, so a service registered after the first getInstance call
     * is never picked up.
     */
    private PayManager() {
        IService service = ServiceController.getInstance().getService("pay_service");
        LogUtils.d(TAG, "[pay init] " + service);
        if (service instanceof IPayService) {
            mPayService = (IPayService) service;
        }
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each building an instance.
     */
    public static PayManager getInstance() {
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new PayManager();
                }
            }
        }
        return sInstance;
    }

    public void init(Context context) {
        PayDatabaseManager.getInstance().init(context);
    }

    /**
     * 获取productId对应表
     */
    public void loadProductIdInfo() {
        // An empty response leaves any earlier table in place, and a failure is only logged, so
        // pay then sends product ids unchanged.
        RequestUtils.loadProductIdInfo(new RequestCallback() {
            @Override
            public void onSuccess(String data) {
                if (!TextUtils.isEmpty(data)) {
                    mProductIdInfoList = JSON.parseArray(data, ProductIdInfo.class);
                    LogUtils.d(TAG, "[loadProductIdInfo success] " + mProductIdInfoList);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                LogUtils.w(TAG, "[loadProductIdInfo failed] code=" + code + ",msg=" + msg);
            }
        }
        );
    }

    public void destroy() {
        PayDatabaseManager.getInstance().destroy();
    }

    public String getPayPlatform() {
        return mPayService != null ? mPayService.getPayPlatform() : null;
    }

    public boolean isSupportMethod(String method) {
        return mPayService != null && mPayService.isSupportMethod(method);
    }

    /**
     * 支付
     *
     * @param payParams 支付参数
     * @param listener  支付回调
     */
    public void pay(final PayParams payParams, final OnPayListener listener) {
        // Validation runs inside the main-thread task, so the listener is called on the main
        // thread even when parameters are rejected. The checks run in a fixed order, and the first
        // failing one reports 12004 and returns without reaching the service.
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (payParams != null) {
                    LogUtils.d(TAG, "[pay] " + payParams);
                    if (TextUtils.isEmpty(payParams.getProductId())) {
                        if (listener != null) {
                            listener.onPayFailed(12004, "支付参数错误，productId不可为空.");
                        }
                        return;
                    }
                    // Because an empty id was rejected just before, this needs one or more ASCII
                    // digits: "1001" passes, while "A1" and "10.5" fail.
                    if (!payParams.getProductId().matches("[0-9]+")) {
                        if (listener != null) {
                            listener.onPayFailed(12004, "支付参数错误，productId非纯数字.");
                        }
                        return;
                    }
                    if (TextUtils.isEmpty(payParams.getProductName())) {
                        if (listener != null) {
                            listener.onPayFailed(12004, "支付参数错误，productName不可为空.");
                        }
                        return;
                    }
                    // Fails when the name contains any listed ASCII punctuation, the full-width
                    // parentheses, the middle dot, the ideographic comma, or a space anywhere. For
                    // example, "Gold Pack" fails because of the space, while "GoldPack" passes.
                    if (payParams.getProductName().matches(".*[\\#\\'\\&\\/\\?\\$\\^\\*\\:\\）\\（\\<\\>\\,\\\\\\|\\%\\+\\!\\-\\=\\)\\(\\@\\`\\·\\、\\.\\;\\}\\{\\[\\]\\ ]+.*")) {
                        if (listener != null) {
                            listener.onPayFailed(12004, "支付参数错误，productName包含特殊字符.");
                        }
                        return;
                    }
                    if (TextUtils.isEmpty(payParams.getProductDesc())) {
                        if (listener != null) {
                            listener.onPayFailed(12004, "支付参数错误，productDesc不可为空.");
                        }
                        return;
                    }
                    // Same character rule as the product name, applied to the description.
                    if (payParams.getProductDesc().matches(".*[\\#\\'\\&\\/\\?\\$\\^\\*\\:\\）\\（\\<\\>\\,\\\\\\|\\%\\+\\!\\-\\=\\)\\(\\@\\`\\·\\、\\.\\;\\}\\{\\[\\]\\ ]+.*")) {
                        if (listener != null) {
                            listener.onPayFailed(12004, "支付参数错误，productDesc包含特殊字符.");
                        }
                        return;
                    }
                    // The price is still in the caller's unit here, so only zero and negative
                    // amounts are rejected at this point.
                    if (payParams.getPrice() <= 0) {
                        if (listener != null) {
                            listener.onPayFailed(12004, "支付参数错误，price必须大于0.");
                        }
                        return;
                    }
                    // The order id is optional. Its format and length are checked only when it is
                    // present: letters, digits and underscores only, at most 30 characters.
                    if (!TextUtils.isEmpty(payParams.getOrderId()) && !payParams.getOrderId().matches("[0-9a-zA-Z_]+")) {
                        if (listener != null) {
                            listener.onPayFailed(12004, "支付参数错误，orderId只可以包含数字、字母和下划线.");
                        }
                        return;
                    }
                    if (!TextUtils.isEmpty(payParams.getOrderId()) && payParams.getOrderId().length() > 30) {
                        if (listener != null) {
                            listener.onPayFailed(12004, "支付参数错误，orderId长度不能超过30个字符.");
                        }
                        return;
                    }
                    // The developer payload is optional, but when it is present it may have at
                    // most 64 characters.
                    if (!TextUtils.isEmpty(payParams.getDeveloperPayload()) && payParams.getDeveloperPayload().length() > 64) {
                        if (listener != null) {
                            listener.onPayFailed(12004, "支付参数错误，developerPayload长度不能超过64个字符.");
                        }
                        return;
                    }

                    //统一转换为RMB（分）
                    PayParams.UNIT unit = payParams.getUnit();
                    // A missing unit counts as yuan. A yuan price is multiplied by 100 and written
                    // back with the fen unit, so the PayParams object the service receives is
                    // always in fen when it arrived in yuan. For example, 6 yuan becomes 600 fen.
                    // Any other unit is left as it is.
                    int price = payParams.getPrice();
                    if (unit == null) {
                        unit = PayParams.UNIT.RMB_YUAN;
                    }
                    if (unit == PayParams.UNIT.RMB_YUAN) {
                        price = price * 100;
                        unit = PayParams.UNIT.RMB_FEN;
                        payParams.setUnit(unit);
                        payParams.setPrice(price);
                    }

                    // The minor-spending check receives the price divided by 100 as a float: 600
                    // fen becomes 6.0.
                    if (IndulgenceManager.canPay((payParams.getPrice() / 100.0f))) {
                        if (mPayService != null) {
                            //转换productId
                            if (mProductIdInfoList != null) {
                                for (ProductIdInfo entity : mProductIdInfoList) {
                                    String pIdSDK = entity.getProductId();
                                    String pIdChannel = entity.getSdkProductId();
                                    if (!TextUtils.isEmpty(pIdSDK) && !TextUtils.isEmpty(pIdChannel) && pIdSDK.equals(payParams.getProductId())) {
                                        payParams.setProductId(pIdChannel);
                                        break;
                                    }
                                }
                            }
                            mPayService.pay(payParams, listener);
                        } else {
                            // Both a missing service and the minor-spending block report 12003 to
                            // the listener and also send an error report. The null-parameter case
                            // below reports only 12004, with no error report.
                            if (listener != null) {
                                listener.onPayFailed(12003, "Not found pay service.");
                            }
                            ZeusErrorManager.payError("zeus pay failed:" + "PayParams=[" + payParams + "]" + ",Not found pay service");
                        }
                    } else {
                        if (listener != null) {
                            listener.onPayFailed(12003, "未成年人支付限制.");
                        }
                        ZeusErrorManager.payError("zeus pay failed:" + "PayParams=[" + payParams + "]" + ",未成年人支付限制");
                    }
                } else {
                    if (listener != null) {
                        listener.onPayFailed(12004, "payParams is null.");
                    }
                }
            }
        });
    }

    /**
     * 查询游戏内未完成的订单
     *
     * @param listener 查询回调
     */
    public void queryPayOrderInfo(final OnQueryPayOrderListener listener) {
        // When no service is present, 12002 is reported right away on the calling thread. Service
        // results are re-posted to the main thread before they reach the listener.
        LogUtils.d(TAG, "[queryPayOrderInfo] ");
        if (mPayService != null) {
            mPayService.queryPayOrderInfo(new OnQueryPayOrderListener() {
                                              @Override
                                              public void onQuerySuccess(final List<PayOrderInfo> payOrderInfoList) {
                                                  LogUtils.d(TAG, "[onQuerySuccess] " + payOrderInfoList);
                                                  ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                                                      @Override
                                                      public void run() {
                                                          // A null or empty order list becomes failure 12001,
                                                          // so callers see success only when at least one
                                                          // order exists.
                                                          if (payOrderInfoList != null && payOrderInfoList.size() > 0) {
                                                              if (listener != null) {
                                                                  listener.onQuerySuccess(payOrderInfoList);
                                                                  LogUtils.d(TAG, "[onQuerySuccess return] " + payOrderInfoList);
                                                              }
                                                              // An analytics event is sent for each queried order
                                                              // after the listener is called, even when the
                                                              // listener is null.
                                                              for (PayOrderInfo payOrderInfo : payOrderInfoList) {
                                                                  //打点
                                                                  payAnalytics("channel_query_success", payOrderInfo);
                                                              }
                                                          } else {
                                                              if (listener != null) {
                                                                  listener.onQueryFailed(12001, "PayOrderInfo is null");
                                                              }
                                                          }
                                                      }
                                                  });
                                              }

                                              @Override
                                              public void onQueryFailed(final int code, final String msg) {
                                                  LogUtils.w(TAG, "[onQueryFailed] code=" + code + ",msg=" + msg);
                                                  ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                                                      @Override
                                                      public void run() {
                                                          if (listener != null) {
                                                              // The service's own code is replaced with 12001 and
                                                              // kept only inside the message text.
                                                              listener.onQueryFailed(12001, "code=" + code + ",msg=" + msg);
                                                          }
                                                      }
                                                  });
                                              }
                                          }
            );
        } else {
            if (listener != null) {
                listener.onQueryFailed(12002, "channel pay plugin is null.");
            }
        }
    }

    /**
     * 支付打点
     *
     * @param payEvent     打点事件名
     * @param payOrderInfo 订单信息
     */
    private void payAnalytics(String payEvent, PayOrderInfo payOrderInfo) {
        // Skips the event when the event name is empty or there is no order. Queried orders carry
        // no scene, category, description or price, so these fields are set to empty strings or 0,
        // and the purchase count is fixed at 1.
        if (!TextUtils.isEmpty(payEvent) && payOrderInfo != null) {
            PayEvent entity = new PayEvent();
            entity.setPayEvent(payEvent);
            entity.setPayScene("");
            entity.setProductCategory("");
            entity.setZeusOrderId(payOrderInfo.getZeusOrderId());
            entity.setGameOrderId(payOrderInfo.getOrderId());
            entity.setChannelOrderId(payOrderInfo.getChannelOrderId());
            entity.setProductName(payOrderInfo.getProductName());
            entity.setProductId(payOrderInfo.getProductId());
            entity.setProductDesc("");
            entity.setPrice(0);
            entity.setBuyNum(1);
            entity.setExtraMessage(payOrderInfo.getDeveloperPayload());
            entity.setPayPlatform(getPayPlatform());
            AnalyticsManager.getInstance().payEvent(entity);
        }
    }

    /**
     * 接收支付回调，仅记录日志
     *
     * @param payOrderInfo 支付回调对象
     *                     <p>
     *                     @see PayOrderInfo
     */
    public void gameReceivePaySuccess(PayOrderInfo payOrderInfo) {
        // Only logs, with no analytics, database or service call.
        LogUtils.d(TAG, "[gameReceivePaySuccess] " + payOrderInfo);
    }

    /**
     * 上报支付完成
     *
     * @param payOrderInfo 订单信息
     * @param isReOrder    true为补单
     */
    public void reportOrderComplete(PayOrderInfo payOrderInfo, boolean isReOrder) {
        // A null order is only logged, and then neither the analytics event nor the service report
        // happens.
        LogUtils.d(TAG, "[reportOrderComplete] ");
        if (payOrderInfo == null) {
            LogUtils.w(TAG, "[reportOrderComplete] payOrderInfo is null");
        } else {
            // The cached record, found by the Zeus order id, supplies the scene, category,
            // description and price that PayOrderInfo does not carry. Without a cached record, no
            // cp_success event is sent, but the completion is still forwarded to the service
            // below.
            PayOrderCacheModel cacheModel = PayDatabaseManager.getInstance().queryPayOrderCacheModel(payOrderInfo.getZeusOrderId());
            LogUtils.d(TAG, "[reportOrderComplete] PayOrderCacheModel=" + cacheModel);
            if (cacheModel != null) {
                PayEvent payEvent = new PayEvent();
                payEvent.setPayPlatform(getPayPlatform());
                payEvent.setPayEvent("cp_success");
                payEvent.setPayScene(cacheModel.getPayScene());
                payEvent.setProductCategory(cacheModel.getProductCategory());
                payEvent.setZeusOrderId(payOrderInfo.getZeusOrderId());
                payEvent.setGameOrderId(payOrderInfo.getOrderId());
                payEvent.setChannelOrderId(payOrderInfo.getChannelOrderId());
                payEvent.setProductId(payOrderInfo.getProductId());
                payEvent.setProductName(payOrderInfo.getProductName());
                payEvent.setProductDesc(cacheModel.getProductDesc());
                payEvent.setPrice(cacheModel.getPrice());
                payEvent.setBuyNum(1);
                payEvent.setExtraMessage(payOrderInfo.getDeveloperPayload());
                ChannelPayAnalytics.analytics(payEvent);
            }

            if (mPayService != null) {
                // The service is told about the completion after the analytics event. The
                // isReOrder flag marks a replacement order and is passed on unchanged.
                mPayService.reportOrderComplete(payOrderInfo, isReOrder);
            }
        }
    }

    /**
     * 上传已支付的订单信息
     *
     * @param params   参数
     * @param callback Server订单验签回调
     */
    public void uploadPayOrderInfo(String params, final RequestCallback callback) {
        LogUtils.d(TAG, "[uploadPayOrderInfo] " + params);
        // An empty params string fails with -1 and a network failure fails with -2. The network's
        // own code is dropped, and every outcome reaches the callback on the main thread.
        if (!TextUtils.isEmpty(params)) {
            RequestUtils.uploadPayOrderInfo(params, new RequestCallback() {
                @Override
                public void onSuccess(final String result) {
                    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(result);
                            }
                        }
                    });
                }

                @Override
                public void onFailed(int code, final String msg) {
                    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFailed(-2, "[uploadPayOrderInfo failed] " + msg);
                            }
                        }
                    });
                }
            });
        } else {
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFailed(-1, "[uploadPayOrderInfo failed] order info is null");
                    }
                }
            });
        }
    }

    /**
     * 查询订单支付结果
     *
     * @param orderId  自定义订单ID
     * @param callback Server订单验签回调
     */
    public void queryOrderResult(String orderId, final RequestCallback callback) {
        LogUtils.d(TAG, "[queryOrderResult] " + orderId);
        // An empty order id and a failed request both report 12005, so callers tell them apart
        // only by the message. Success passes the server's result string through unchanged, on the
        // main thread.
        if (!TextUtils.isEmpty(orderId)) {
            RequestUtils.queryOrderResult(orderId, new RequestCallback() {
                @Override
                public void onSuccess(final String result) {
                    LogUtils.d(TAG, "[queryOrderResult success] " + result);
                    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(result);
                            }
                        }
                    });
                }

                @Override
                public void onFailed(int code, final String msg) {
                    LogUtils.w(TAG, "[queryOrderResult failed] code=" + code + ",msg=" + msg);
                    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFailed(12005, "[queryOrderResult failed] " + msg);
                            }
                        }
                    });
                }
            }
            );
        } else {
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFailed(12005, "[queryOrderResult failed] order id is null");
                    }
                }
            });
        }
    }
}

/*
 * Places an order with the server for a PayInfo and reports the result through a Callback. The
 * request parameters go into a map, Md5SignUtils signs them, and the lowercased signature is added
 * to the same map. The map is then turned into JSON and passed to RequestUtils. A missing token or
 * empty signature fails at once with code -2 and sends nothing. Otherwise the network result is
 * passed on, with a success wrapped in an OrderInfo that carries this order id.
 */
package com.zeus.pay.impl.core.order;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.common.auth.AuthManager;
import com.zeus.core.impl.common.net.RequestUtils;
import com.zeus.core.impl.common.utils.Md5SignUtils;
import com.zeus.log.api.LogUtils;
import com.zeus.pay.impl.ifc.entity.PayInfo;

import java.util.HashMap;
import java.util.Map;

public class PayOrderManager {
    private static final String TAG = PayOrderManager.class.getName();

    /**
     * 向服务器下单，参数经 md5 签名后提交
     *
     * @param payInfo
     * @param callback
     */
    public static void orderToServer(PayInfo payInfo, Callback<OrderInfo> callback) {
        // The token is checked first, so nothing is built or sent without one.
        String token = AuthManager.getToken(ZeusSDK.getInstance().getContext());
        if (TextUtils.isEmpty(token)) {
            LogUtils.e(TAG, "[order to server failed] token is null");
            if (callback != null) {
                callback.onFailed(-2, "[order to server failed] token is null");
            }
            return;
        }

        // Kept final so the asynchronous success callback can pair the server's reply with this
        // order id.
        final String orderId = payInfo.getZeusOrderId();

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("channelID", "" + ZeusSDK.getInstance().getChannelId());
        paramsMap.put("orderID", orderId);
        paramsMap.put("devOrderID", payInfo.getPayParams().getOrderId());
        paramsMap.put("productID", payInfo.getPayParams().getProductId());
        paramsMap.put("productName", payInfo.getPayParams().getProductName());
        paramsMap.put("productDesc", payInfo.getPayParams().getProductDesc());
        paramsMap.put("money", payInfo.getPayParams().getPrice() + "");
        paramsMap.put("extension", payInfo.getPayParams().getDeveloperPayload());
        paramsMap.put("notifyUrl", ZeusSDK.getInstance().getNotifyUrl());
        paramsMap.put("signType", "md5");

        // signType is put before signing, so it is part of the signed input; sign is added only
        // afterwards, so it is not signed itself.
        final String sign = Md5SignUtils.getSign(paramsMap);
        if (TextUtils.isEmpty(sign)) {
            LogUtils.e(TAG, "[order to server failed] sign is null");
            if (callback != null) {
                callback.onFailed(-2, "[order to server failed] sign is null");
            }
            return;
        }

        String sign1 = sign.toLowerCase();

        LogUtils.d(TAG, "[order to server sign params] " + sign1);

        paramsMap.put("sign", sign1);

        // fastjson's JSON.toJSON turns the map into a JSONObject, whose string form becomes the
        // request body.
        String jsonObject = ((JSONObject) JSON.toJSON(paramsMap)).toString();

        LogUtils.d(TAG, "[order to server params] " + jsonObject);

        // The callback may be null, so each outcome checks it first; a failure passes on the
        // server's code and message unchanged.
        RequestUtils.orderToServer(jsonObject, new RequestCallback() {
            @Override
            public void onSuccess(String data) {
                OrderInfo orderInfo = new OrderInfo(orderId, data);
                LogUtils.d(TAG, "[order to server success] " + orderInfo);
                if (callback != null) {
                    callback.onSuccess(orderInfo);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                LogUtils.w(TAG, "[order to server failed] code=" + code + ",msg=" + msg);
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        });
    }
}

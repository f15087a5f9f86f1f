/*
 * Validates a cash-out request, sends it to the server and reports the outcome. It also fetches
 * past cash-out orders and the status of a single order. cashOut checks its fields at once, then
 * queues the rest through ZeusSDK.post: a day check against the standard time, a per-day counter
 * kept in ZeusCache, and RequestUtils.cashOut. Static state ties the calls together: the time of
 * the last request throttles repeats, a flag blocks overlapping requests, and a cached order list
 * lets queryCashOutHistoryList answer without the network. Results after the queued work starts
 * are delivered through runOnMainThread.
 */
package com.zeus.cash.impl.core;

import android.content.Context;
import android.text.TextUtils;

import com.zeus.cash.api.OnCashOutListener;
import com.zeus.cash.api.OnQueryCashOutHistoryListener;
import com.zeus.cash.api.OnQueryCashOutOrderListener;
import com.zeus.cash.api.entity.CashOutInfo;
import com.zeus.cash.api.entity.CashOutOrderInfo;
import com.zeus.cash.impl.core.ui.CashOutShowUIManager;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.common.net.RequestUtils;
import com.zeus.core.impl.common.utils.Md5Utils;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.core.impl.utils.DateUtils;
import com.zeus.core.impl.utils.DeviceUtils;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.log.api.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashOutManager {

    private static final String TAG = CashOutManager.class.getName();

    /**
     * Daily cap checked against getCashOutTimes: stored counts 0 through 4 let a request go on,
     * and a stored 5 rejects it with 13005.
     */
    public static final int MAX_CASH_OUT_COUNT = 5;

    /**
     * Wall-clock millis of the last cashOut that passed validation; 0 means none yet, which skips
     * the 10-second throttle.
     */
    private static long sCashOutReqTime;
    /**
     * Set just before RequestUtils.cashOut and cleared in both of its callbacks, so a cashOut
     * arriving while a request is in flight fails with 13004.
     */
    private static boolean cashOuting;
    /**
     * Last non-empty order list from the history query; stays null until a query succeeds, and
     * queryCashOutHistoryList returns it directly while it has entries.
     */
    private static List<CashOutOrderInfo> sCashOutOrderInfoList;

    public static void init(Context context) {
        CashOutShowUIManager.init(context);
    }

    /**
     * Releases the UI manager only; the throttle time, in-flight flag and cached orders keep their
     * values.
     */
    public static void destroy() {
        CashOutShowUIManager.destroy();
    }

    /**
     * Field checks run on the caller's thread and call the listener directly, passing info back;
     * once they pass, the work is queued and later failures arrive through runOnMainThread
     * instead.
     */
    public static void cashOut(final CashOutInfo info, final OnCashOutListener listener) {
        if (info == null) {
            if (listener != null) {
                listener.onFailed(13001, "提现信息不能为空", info);
            }
            return;
        }
        final String account = info.getAccount();
        // The account must be non-empty and use only ASCII letters, digits, underscore, at sign,
        // dot or hyphen; an account containing a space fails with 13001.
        if (TextUtils.isEmpty(account) || !Pattern.compile("[0-9a-zA-Z_\\@\\.\\-]+").matcher(account).matches()) {
            if (listener != null) {
                listener.onFailed(13001, "提现账号错误", info);
            }
            return;
        }
        final String realName = info.getRealName();
        // The real name may contain only characters from the CJK ideograph blocks or the middle
        // dot, so a name written in Latin letters is rejected.
        if (TextUtils.isEmpty(realName) || !Pattern.compile("[\\u4E00-\\u9FFF\\u3400-\\u4DBF\\uF900-\\uFAFF\\·]+").matcher(realName).matches()) {
            if (listener != null) {
                listener.onFailed(13001, "账号真实姓名错误", info);
            }
            return;
        }
        final String orderId = info.getOrderId();
        // Letters, digits and underscore only, the same pattern queryCashOutOrderResult applies;
        // the id is also sent as cpBizNo and hashed into the sign below.
        if (TextUtils.isEmpty(orderId) || !orderId.matches("[0-9a-zA-Z_]+")) {
            if (listener != null) {
                listener.onFailed(13002, "提现订单id错误", info);
            }
            return;
        }
        final int cash = info.getCash();
        // A cash of 9 fails with 13003 while 10 passes.
        if (cash < 10) {
            if (listener != null) {
                listener.onFailed(13003, "提现金额错误", info);
            }
            return;
        }
        final String reason = info.getReason();
        if (TextUtils.isEmpty(reason)) {
            if (listener != null) {
                listener.onFailed(13001, "提现理由错误", info);
            }
            return;
        }
        // Checked before the throttle stamp is set, so an offline call does not start the
        // 10-second window.
        if (!NetworkUtils.isNetworkAvailable(ZeusSDK.getInstance().getContext())) {
            if (listener != null) {
                listener.onFailed(-4, "网络异常", info);
            }
            return;
        }
        // The window is inclusive: with the last request at T, a call at T+10000 ms is still
        // rejected and one at T+10001 ms goes on.
        if (sCashOutReqTime > 0) {
            long cashOutIntervalTime = System.currentTimeMillis() - sCashOutReqTime;
            if (cashOutIntervalTime <= 10000) {
                if (listener != null) {
                    listener.onFailed(13004, "提现调用太频繁，请稍后重试...", info);
                }
                return;
            }
        }
        // Comes after the throttle, so it only matters for a request still running more than 10
        // seconds after it was sent.
        if (cashOuting) {
            if (listener != null) {
                listener.onFailed(13004, "正在发起提现请求，请稍后重试...", info);
            }
            return;
        }
        // A JSONException while filling the body is only printed, so the request still goes out
        // with the fields put before the failure.
        JSONObject json = new JSONObject();
        try {
            json.put("payeeAccount", account);
            json.put("payeeName", realName);
            json.put("type", 1);
            json.put("amount", cash);
            json.put("title", AppUtils.getAppName(ZeusSDK.getInstance().getContext()) + "-红包提现");
            json.put("desc", reason);
            // A null or empty IMEI becomes "", so the imei key stays in the body; with org.json,
            // putting null would drop the key.
            String IMEI = DeviceUtils.getIMEI(ZeusSDK.getInstance().getContext());
            if (TextUtils.isEmpty(IMEI)) {
                IMEI = "";
            }
            json.put("imei", IMEI);
            json.put("androidId", DeviceUtils.getAndroidId(ZeusSDK.getInstance().getContext()));
            json.put("cpBizNo", orderId);
            json.put("appKey", ZeusSDK.getInstance().getAppKey());
            json.put("channel", ZeusSDK.getInstance().getChannelName());
            // The sign is Md5Utils.sha over the order id followed by the lowercased app signature,
            // with the digest lowercased too; changing the concatenation order or the casing
            // changes the sign the server receives.
            String sign = Md5Utils.sha(orderId + AppUtils.getSign(ZeusSDK.getInstance().getContext()).toLowerCase()).toLowerCase();
            json.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String reqParams = json.toString();
        LogUtils.d(TAG, "[cash out req info] " + reqParams);
        // Stamped here, before the queued day and daily-limit checks, so the 10-second window
        // starts even when those checks later reject the request.
        sCashOutReqTime = System.currentTimeMillis();
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                long standardTime = DateUtils.getStandardTime();
                long localTime = System.currentTimeMillis();
                // When the standard time comes back as 0 or less, the day comparison is skipped
                // and the request proceeds.
                if (standardTime > 0 && localTime > 0) {
                    // Only the calendar day is compared, so a phone clock a few minutes off on the
                    // same day passes, while one set to another day fails with 13005.
                    int standardTimeYMD = DateUtils.getDateOfYearMonthDay(standardTime);
                    int localTimeYMD = DateUtils.getDateOfYearMonthDay(localTime);
                    if (standardTimeYMD != localTimeYMD) {//自然时间与手机时间不一致
                        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onFailed(13005, "时间异常，请检查手机时间", info);
                                }
                            }
                        });
                        return;
                    }
                }
                //判断每日提现次数
                int cashOutTimes = getCashOutTimes();
                // The count read here belongs to the current local day's key, so the cap starts
                // over when the day changes.
                if (cashOutTimes >= MAX_CASH_OUT_COUNT) {
                    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            //超出每日提现次数限制
                            if (listener != null) {
                                listener.onFailed(13005, "超出每天提现次数限制，请明天再尝试提现", info);
                            }
                        }
                    });
                    return;
                }
                //提现缓存
                cashOutTimes++;
                // The counter is raised and saved before the network call, so a request that later
                // fails still uses up one of the five daily attempts.
                saveCashOutTimes(cashOutTimes);
                //发起账号提现请求
                cashOuting = true;
                // cashOuting is set just before this call and reset in each callback, which keeps
                // the in-flight check in cashOut accurate.
                RequestUtils.cashOut(reqParams, new RequestCallback() {
                    @Override
                    public void onSuccess(String result) {
                        cashOuting = false;
                        LogUtils.d(TAG, "[cash out success] " + result);
                        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onSuccess(info);
                                }
                            }
                        });
                        //查询缓存本地提现订单信息
                        queryCashOutHistory(new OnQueryCashOutHistoryListener() {
                            @Override
                            public void onSuccess(final List<CashOutOrderInfo> cashOutOrderInfoList) {
                                // After a successful cash out the history is fetched again, so the
                                // cache matches the server's list; a failed fetch leaves the old
                                // cache in place.
                                sCashOutOrderInfoList = cashOutOrderInfoList;
                            }

                            @Override
                            public void onFailed(int errCode, String errMsg) {

                            }
                        });
                    }

                    @Override
                    public void onFailed(final int code, final String msg) {
                        // The flag is cleared before the hop to the main thread, so a new cashOut
                        // can pass the in-flight check as soon as this callback runs.
                        cashOuting = false;
                        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                LogUtils.e(TAG, "[cash out failed] code=" + code + ",msg=" + msg);
                                if (listener != null) {
                                    // Only code -2 passes the server's message through to the
                                    // caller; every other code is replaced by a generic message,
                                    // and both report 13005.
                                    if (code == -2) {
                                        listener.onFailed(13005, msg, info);
                                    } else {
                                        listener.onFailed(13005, "提现失败", info);
                                    }
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Prefix of the per-day counter key. The integer from DateUtils.getDateOfYearMonthDay for the
     * current time is appended to it, so each local day reads and writes its own entry.
     */
    private static final String CASH_OUT_TIMES_KEY = "core_cash_out_times_cache_";

    /**
     * Picks the day key from the device clock, not the standard time.
     */
    public static int getCashOutTimes() {
        long currentTime = System.currentTimeMillis();
        int currentDate = DateUtils.getDateOfYearMonthDay(currentTime);
        String cacheKey = CASH_OUT_TIMES_KEY + currentDate;
        return ZeusCache.getInstance().getInt(cacheKey);
    }

    /**
     * Overwrites today's entry with currentCount; callers pass the new total, not an increment.
     */
    public static void saveCashOutTimes(int currentCount) {
        long currentTime = System.currentTimeMillis();
        int currentDate = DateUtils.getDateOfYearMonthDay(currentTime);
        String cacheKey = CASH_OUT_TIMES_KEY + currentDate;
        ZeusCache.getInstance().saveInt(cacheKey, currentCount);
    }

    /**
     * Returns the cached list when it has entries; otherwise checks the network and queries the
     * server, keeping a successful result as the new cache. Every outcome, the cached one too, is
     * posted through runOnMainThread.
     */
    public static void queryCashOutHistoryList(final OnQueryCashOutHistoryListener listener) {
        // While the cache holds entries this path never queries the server, so the cache is
        // refreshed only after a later successful cashOut.
        if (sCashOutOrderInfoList != null && sCashOutOrderInfoList.size() > 0) {
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSuccess(sCashOutOrderInfoList);
                    }
                }
            });
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(ZeusSDK.getInstance().getContext())) {
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFailed(-4, "网络异常");
                    }
                }
            });
            return;
        }
        // Failures from queryCashOutHistory are passed on as 13006 with its message, and the cache
        // is left as it was.
        queryCashOutHistory(new OnQueryCashOutHistoryListener() {
            @Override
            public void onSuccess(final List<CashOutOrderInfo> orderInfoList) {
                sCashOutOrderInfoList = orderInfoList;
                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onSuccess(orderInfoList);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int errCode, final String errMsg) {
                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onFailed(13006, errMsg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Parses the history and calls the listener straight from the RequestUtils callback, without
     * posting to the main thread; queryCashOutHistoryList does that posting itself.
     */
    private static void queryCashOutHistory(final OnQueryCashOutHistoryListener listener) {
        RequestUtils.queryCashOutHistory(new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONArray dataArray = new JSONArray(result);
                        if (dataArray != null && dataArray.length() > 0) {
                            List<CashOutOrderInfo> list = new ArrayList<>();
                            CashOutOrderInfo orderInfo;
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject object = dataArray.getJSONObject(i);
                                // getString and getInt throw JSONException when a key is missing
                                // or has the wrong type, which drops the whole list and falls
                                // through to the 13006 failure below, even if earlier entries
                                // parsed.
                                String orderId = object.getString("cpBizNo");
                                int amount = object.getInt("amount");
                                String date = object.getString("date");
                                // Entries with an empty id or an amount of 0 or less are skipped;
                                // amounts 10, 0 and 20 give a list of two orders.
                                if (!TextUtils.isEmpty(orderId) && amount > 0) {
                                    orderInfo = new CashOutOrderInfo();
                                    orderInfo.setOrderId(orderId);
                                    orderInfo.setCash(amount);
                                    orderInfo.setDate(date);
                                    list.add(orderInfo);
                                }
                            }
                            // A response that parses but keeps no entries, such as an empty array,
                            // is reported as a failure, not as an empty list.
                            if (list.size() > 0) {
                                LogUtils.d(TAG, "[query cash history success] " + list);
                                if (listener != null) {
                                    listener.onSuccess(list);
                                }
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                LogUtils.w(TAG, "[query cash history failed] ");
                if (listener != null) {
                    listener.onFailed(13006, "query failed.");
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                LogUtils.w(TAG, "[query cash history failed] code=" + code + ",msg=" + msg);
                if (listener != null) {
                    listener.onFailed(13006, "query failed.");
                }
            }
        });
    }

    /**
     * Unlike cashOut, even the id and network checks report through runOnMainThread. Every failure
     * callback passes back the orderId the caller gave.
     */
    public static void queryCashOutOrderResult(final String orderId, final OnQueryCashOutOrderListener listener) {
        if (TextUtils.isEmpty(orderId) || !orderId.matches("[0-9a-zA-Z_]+")) {
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFailed(13002, "订单id错误", orderId);
                    }
                }
            });
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(ZeusSDK.getInstance().getContext())) {
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFailed(-4, "网络异常", orderId);
                    }
                }
            });
            return;
        }
        RequestUtils.queryCashOutOrderResult(orderId, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        // This local shadows the parameter inside the try block, so the success
                        // result carries the id from the response, while the failure paths below
                        // use the caller's id.
                        String orderId = object.getString("cpBizNo");
                        int amount = object.getInt("amount");
                        String date = object.getString("date");
                        if (!TextUtils.isEmpty(orderId) && amount > 0) {
                            final CashOutOrderInfo orderInfo = new CashOutOrderInfo();
                            orderInfo.setOrderId(orderId);
                            orderInfo.setCash(amount);
                            orderInfo.setDate(date);
                            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtils.d(TAG, "[query cash order result success] " + orderInfo);
                                    if (listener != null) {
                                        listener.onSuccess(orderInfo);
                                    }
                                }
                            });
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached for an empty body, a JSON error, an empty id or a non-positive amount,
                // and each is reported as 13005.
                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.w(TAG, "[query cash order result failed] ");
                        if (listener != null) {
                            listener.onFailed(13005, "query failed.", orderId);
                        }
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String msg) {
                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.w(TAG, "[query cash order result failed] code=" + code + ",msg=" + msg);
                        if (listener != null) {
                            // Code -2 from the request maps to a not-found message with 13005;
                            // every other code maps to 13008.
                            if (code == -2) {
                                listener.onFailed(13005, "query failed,order not found.", orderId);
                            } else {
                                listener.onFailed(13008, "query failed.", orderId);
                            }
                        }
                    }
                });
            }
        });
    }
}

/*
 * Fetches the raw config list from the backend with a GET request and caches the returned data
 * array as text. It delivers the list to every callback waiting on that fetch and then publishes
 * it through ConfigSubscriber. Concurrent load calls share one request: LOCK guards sPending and
 * sLoading, and takePending resets both when results are delivered. On any failure the last cached
 * list goes out through onSuccess instead. onFailed is used only when no readable cache exists.
 */
package com.zeus.remoteconfig.config.fetch;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.common.net.HttpManager;
import com.zeus.log.api.LogUtils;
import com.zeus.remoteconfig.config.subscribe.ConfigSubscriber;
import com.zeus.remoteconfig.core.entity.ConfigInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 条件配置加载：GET zeus_remote_config?appKey=&channel=
 * 返回 {"code":1,"msg":"ok","data":[{"key":"k","defaultValue":"v","rules":[...]}]}
 * 成功时缓存 data；失败时回调上次成功缓存的列表（无缓存则 onFailed）。
 * 请求进行中再次 load 时只登记回调，共用同一次请求的结果。
 */
public final class ConfigLoader {

    private static final String TAG = ConfigLoader.class.getName();
    private static final String URL_KEY = "zeus_remote_config";
    private static final String CACHE_KEY = "zeus_remote_condition_config_cache";

    /**
     * Guards sPending and sLoading together, so a callback cannot be queued after the list was
     * taken but before sLoading was reset.
     */
    private static final Object LOCK = new Object();
    private static final List<ConfigCallback> sPending = new ArrayList<>();
    private static boolean sLoading;

    private ConfigLoader() {
    }

    /**
     * A null callback still starts a fetch if none is running. On success its result then reaches
     * only the cache and the subscribers.
     */
    public static void load(ConfigCallback callback) {
        synchronized (LOCK) {
            if (callback != null) {
                sPending.add(callback);
            }
            // A call made while a fetch is running only queues its callback. For example, two
            // calls send one request and both callbacks get the same list.
            if (sLoading) {
                return;
            }
            sLoading = true;
        }
        // Runs outside the lock, so other callers can queue callbacks while the URL is built and
        // the request is sent.
        String url = HttpManager.getUrlByKey(URL_KEY);
        if (TextUtils.isEmpty(url)) {
            // deliverFailed resets sLoading through takePending, and this early return relies on
            // that. Without the reset, later loads would never fetch again.
            deliverFailed(-1, "remote config url is empty");
            return;
        }
        try {
            // String.valueOf turns a null app key or channel into the text null before encoding.
            // If an encode throws, url keeps no parameters, because += assigns only after the
            // whole expression is built.
            url += "?appKey=" + URLEncoder.encode(String.valueOf(ZeusSDK.getInstance().getAppKey()), "UTF-8")
                    + "&channel=" + URLEncoder.encode(String.valueOf(ZeusSDK.getInstance().getChannelName()), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(TAG, "[encode remote config params failed] " + e.getMessage());
        }
        HttpManager.sendGetRequest(url, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtils.d(TAG, "[remote config response] " + response);
                try {
                    JSONObject json = JSON.parseObject(response);
                    if (json == null) {
                        deliverFailed(-3, "response is null.");
                        return;
                    }
                    // getIntValue yields 0 for a missing code, so such a response counts as a
                    // failure with code 0 and the server's msg.
                    int code = json.getIntValue("code");
                    if (code != 1) {
                        deliverFailed(code, json.getString("msg"));
                        return;
                    }
                    JSONArray data = json.getJSONArray("data");
                    // A success without a data array is stored and delivered as an empty list,
                    // which replaces any earlier cache.
                    String text = data != null ? data.toJSONString() : "[]";
                    List<ConfigInfo> infos = parse(text);
                    // The cache is written only after parse succeeds, so text that fails to parse
                    // never replaces the previous cache.
                    ZeusCache.getInstance().saveString(CACHE_KEY, text);
                    // Waiting callbacks are served before subscribers, and both receive the same
                    // list instance.
                    deliverSuccess(infos);
                    ConfigSubscriber.publish(infos);
                } catch (Exception e) {
                    // Covers malformed JSON and parse errors. The message passed on may be null.
                    deliverFailed(-3, e.getMessage());
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                // Network-level failures keep the HTTP layer's code and message, which reach
                // callbacks only when there is no cache.
                deliverFailed(code, msg);
            }
        });
    }

    /**
     * 上次成功拉取并缓存的配置，无缓存返回 null
     */
    public static List<ConfigInfo> getCachedConfigs() {
        // Parses the stored text on every call, so each caller gets a new list. Cached text that
        // cannot be parsed also yields null.
        String text = ZeusCache.getInstance().getString(CACHE_KEY);
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return parse(text);
        } catch (Exception e) {
            LogUtils.e(TAG, "[parse remote config cache failed] " + e.getMessage());
            return null;
        }
    }

    /**
     * Turns the data array text into ConfigInfo objects and keeps each item's rules as JSON text
     * for the parser. Null elements are skipped, and a missing rules array becomes null rather
     * than empty text.
     */
    private static List<ConfigInfo> parse(String text) {
        List<ConfigInfo> infos = new ArrayList<>();
        JSONArray array = JSON.parseArray(text);
        for (int i = 0; array != null && i < array.size(); i++) {
            JSONObject item = array.getJSONObject(i);
            if (item != null) {
                JSONArray rules = item.getJSONArray("rules");
                infos.add(new ConfigInfo(item.getString("key"), item.getString("defaultValue"),
                        rules != null ? rules.toJSONString() : null));
            }
        }
        return infos;
    }

    /**
     * Copies and clears the queue and resets sLoading in one locked step. Callbacks therefore run
     * outside the lock, and a load started from inside a callback begins a new request.
     */
    private static List<ConfigCallback> takePending() {
        synchronized (LOCK) {
            List<ConfigCallback> callbacks = new ArrayList<>(sPending);
            sPending.clear();
            sLoading = false;
            return callbacks;
        }
    }

    private static void deliverSuccess(List<ConfigInfo> infos) {
        for (ConfigCallback callback : takePending()) {
            callback.onSuccess(infos);
        }
    }

    private static void deliverFailed(int code, String msg) {
        LogUtils.w(TAG, "[fetch remote config failed] code=" + code + ",msg=" + msg);
        // The cache is read once for the whole batch, so every waiting callback gets the same
        // cached list or the same error.
        List<ConfigInfo> cached = getCachedConfigs();
        for (ConfigCallback callback : takePending()) {
            if (cached != null) {
                callback.onSuccess(cached);
            } else {
                callback.onFailed(code, msg);
            }
        }
    }
}

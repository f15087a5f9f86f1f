/*
 * Stand-in for the Aliyun, Reyun and Umeng analytics plug-ins (their SDKs cannot be had).
 * Registered under analytics_service; it records every event it is handed: one log line per
 * event, and a list of "name|arg|arg..." records that a test can read through getEvents().
 */
package com.zeus.analytics.channel;

import android.content.Context;

import com.zeus.analytics.api.entity.PropsInfo;
import com.zeus.analytics.impl.core.utils.AnalyticsParamsUtils;
import com.zeus.analytics.impl.ifc.AnalyticsChannel;
import com.zeus.analytics.impl.ifc.IAnalyticsService;
import com.zeus.analytics.impl.ifc.entity.AdEvent;
import com.zeus.analytics.impl.ifc.entity.ErrorEvent;
import com.zeus.analytics.impl.ifc.entity.LoginEvent;
import com.zeus.analytics.impl.ifc.entity.PayEvent;
import com.zeus.log.api.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StubAnalyticsService implements IAnalyticsService {

    private static final String TAG = StubAnalyticsService.class.getSimpleName();
    private static final List<String> sEvents = new ArrayList<>();

    private final AnalyticsChannel mChannel;
    private Context mContext;

    public StubAnalyticsService() {
        this(AnalyticsChannel.ALIYUN);
    }

    public StubAnalyticsService(AnalyticsChannel channel) {
        mChannel = channel;
    }

    /**
     * Events recorded so far by every instance, oldest first.
     */
    public static List<String> getEvents() {
        synchronized (sEvents) {
            return new ArrayList<>(sEvents);
        }
    }

    public static void clearEvents() {
        synchronized (sEvents) {
            sEvents.clear();
        }
    }

    private void record(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name);
        for (Object arg : args) {
            sb.append('|').append(arg);
        }
        String line = sb.toString();
        synchronized (sEvents) {
            sEvents.add(line);
        }
        LogUtils.d(TAG, "[" + mChannel + " event] " + line);
    }

    @Override
    public void init(Context context) {
        mContext = context;
        record("initService", context != null ? context.getPackageName() : null);
    }

    @Override
    public void destroy() {
        record("destroy");
        mContext = null;
    }

    @Override
    public AnalyticsChannel getAnalyticsChannel() {
        return mChannel;
    }

    @Override
    public void init() {
        // the real plug-ins read their app keys from assets/zeus_analytics_default_params
        record("init", AnalyticsParamsUtils.getParam("analytics_app_key"));
    }

    @Override
    public void launchEvent(boolean isUpgradeUser, int totalLaunchCount) {
        record("launchEvent", isUpgradeUser, totalLaunchCount);
    }

    @Override
    public void loginEvent(LoginEvent event) {
        record("loginEvent", event.getEvent(), event.getUserId(), event.getDetail());
    }

    @Override
    public void payEvent(PayEvent event) {
        record("payEvent", event.getPayEvent(), event.getZeusOrderId(), event.getProductId(), event.getPrice());
    }

    @Override
    public void adEvent(AdEvent event) {
        record("adEvent", event.getAdEvent(), event.getAdType(), event.getAdPlatform(), event.getScene(), event.getMsg(), event.getEcpm());
    }

    @Override
    public void onUserLv(int lv) {
        record("onUserLv", lv);
    }

    @Override
    public void onLevelStart(String levelId, String scene, int levelCount) {
        record("onLevelStart", levelId, scene, levelCount);
    }

    @Override
    public void onLevelFailed(String levelId, String scene, int levelCount, long consumeTime) {
        record("onLevelFailed", levelId, scene, levelCount, consumeTime);
    }

    @Override
    public void onLevelGiveUp(String levelId, String scene, int levelCount, long consumeTime) {
        record("onLevelGiveUp", levelId, scene, levelCount, consumeTime);
    }

    @Override
    public void onLevelFinish(String levelId, String scene, int levelCount, long consumeTime) {
        record("onLevelFinish", levelId, scene, levelCount, consumeTime);
    }

    @Override
    public void propsGet(String scene, String getReason, List<PropsInfo> propsInfoList) {
        record("propsGet", scene, getReason, propsInfoList);
    }

    @Override
    public void propsConsume(String scene, String consumeReason, List<PropsInfo> propsInfoList) {
        record("propsConsume", scene, consumeReason, propsInfoList);
    }

    @Override
    public void customEvent(String eventId) {
        record("customEvent", eventId);
    }

    @Override
    public void customEvent(String eventId, Map<String, String> params) {
        record("customEvent", eventId, params);
    }

    @Override
    public void customEventObject(String eventId, Map<String, Object> params) {
        record("customEventObject", eventId, params);
    }

    @Override
    public void customEventValue(String eventId, Map<String, String> attributes, int value) {
        record("customEventValue", eventId, attributes, value);
    }

    @Override
    public void gameCenterEvent(String eventName, Map<String, String> parameters) {
        record("gameCenterEvent", eventName, parameters);
    }

    @Override
    public void downloadEvent(String event, String appKey) {
        record("downloadEvent", event, appKey);
    }

    @Override
    public void privacyPolicyEvent(String eventName) {
        record("privacyPolicyEvent", eventName);
    }

    @Override
    public void extraEvent(String eventName, String content, String type, String msg) {
        record("extraEvent", eventName, content, type, msg);
    }

    @Override
    public void errorEvent(ErrorEvent event) {
        record("errorEvent", event.getType(), event.getInfo(), event.getTimestamp());
    }
}

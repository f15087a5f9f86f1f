/*
 * Contract for one analytics plugin. It names its backend through getAnalyticsChannel and receives
 * launch, login, pay, ad, level, item, custom, download, privacy and error events as method calls.
 * The AnalyticsManager calls init on it.
 */
package com.zeus.analytics.impl.ifc;

import com.zeus.analytics.api.entity.PropsInfo;
import com.zeus.analytics.impl.ifc.entity.AdEvent;
import com.zeus.analytics.impl.ifc.entity.ErrorEvent;
import com.zeus.analytics.impl.ifc.entity.LoginEvent;
import com.zeus.analytics.impl.ifc.entity.PayEvent;
import com.zeus.core.impl.base.IService;

import java.util.List;
import java.util.Map;

/**
 * 统计插件服务接口（配置在 analytics_service 下）
 */
public interface IAnalyticsService extends IService {

    AnalyticsChannel getAnalyticsChannel();

    /**
     * 统计 sdk 初始化，由 AnalyticsManager 调用
     */
    void init();

    void launchEvent(boolean isUpgradeUser, int totalLaunchCount);

    void loginEvent(LoginEvent event);

    void payEvent(PayEvent event);

    void adEvent(AdEvent event);

    void onUserLv(int lv);

    void onLevelStart(String levelId, String scene, int levelCount);

    /**
     * Level end events carry the same id, scene and count as onLevelStart, plus consumeTime.
     */
    void onLevelFailed(String levelId, String scene, int levelCount, long consumeTime);

    void onLevelGiveUp(String levelId, String scene, int levelCount, long consumeTime);

    void onLevelFinish(String levelId, String scene, int levelCount, long consumeTime);

    /**
     * Item events take a list, so one call can report several PropsInfo entries for the same scene
     * and reason.
     */
    void propsGet(String scene, String getReason, List<PropsInfo> propsInfoList);

    void propsConsume(String scene, String consumeReason, List<PropsInfo> propsInfoList);

    void customEvent(String eventId);

    /**
     * Custom events come in four forms: no params, string params, object params, or string
     * attributes plus an int value.
     */
    void customEvent(String eventId, Map<String, String> params);

    void customEventObject(String eventId, Map<String, Object> params);

    void customEventValue(String eventId, Map<String, String> attributes, int value);

    void gameCenterEvent(String eventName, Map<String, String> parameters);

    void downloadEvent(String event, String appKey);

    void privacyPolicyEvent(String eventName);

    void extraEvent(String eventName, String content, String type, String msg);

    void errorEvent(ErrorEvent event);
}

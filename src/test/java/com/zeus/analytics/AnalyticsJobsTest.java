/*
 * Tests AnalyticsManager end to end. Events passed to it are handled on the SDK worker and
 * forwarded to the analytics plug-in, whose StubAnalyticsService records each as a pipe-joined
 * string. Running totals are kept in AnalyticsInfo. The manager is a JVM-wide singleton, so setUp
 * saves the existing instance and tearDown restores it, while restartAnalytics simulates a new
 * start by clearing sInstance through reflection and calling init again. drainWorker acts as a
 * barrier before state assertions. events collapses repeated deliveries so each event counts once.
 * The valuable-user tests pick an ExtraAdsAnalytics case by writing its cache keys directly.
 */
package com.zeus.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.zeus.SdkTestBase;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.impl.analytics.api.ZeusAdsAnalytics;
import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.analytics.api.entity.PropsInfo;
import com.zeus.analytics.channel.StubAnalyticsService;
import com.zeus.analytics.impl.core.AnalyticsManager;
import com.zeus.analytics.impl.ifc.entity.AdEvent;
import com.zeus.analytics.impl.ifc.entity.AnalyticsInfo;
import com.zeus.analytics.impl.ifc.entity.LoginEvent;
import com.zeus.analytics.impl.ifc.entity.PayEvent;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.common.container.ServiceController;
import com.zeus.core.impl.storage.DefaultConfig;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.realname.impl.core.RealNameCertificationManager;
import com.zeus.remoteconfig.config.RemoteConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AnalyticsJobsTest extends SdkTestBase {

    /**
     * The manager under test, replaced each time a test restarts analytics.
     */
    private AnalyticsManager am;
    /**
     * The instance that existed before this test, or null if none had been created; tearDown puts
     * it back.
     */
    private AnalyticsManager original;

    @Before
    public void setUp() throws Exception {
        // The field is read directly first because calling getInstance would create an instance,
        // which would turn a null into a real one.
        original = instanceField().get(null) == null ? null : AnalyticsManager.getInstance();
        am = restartAnalytics(true);
    }

    // the other tests of this JVM go on with the manager they had
    @After
    public void tearDown() throws Exception {
        // Draining before destroy keeps queued tasks from this test from running against a
        // destroyed manager.
        drainWorker();
        AnalyticsManager.getInstance().destroy();
        instanceField().set(null, original);
    }

    private static Field instanceField() throws Exception {
        Field f = AnalyticsManager.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        return f;
    }

    /**
     * A new process start of the analytics part on this test's application (the singleton lives for the JVM):
     * a fresh AnalyticsManager whose init counts a launch; fresh=true starts from an empty analytics database.
     */
    public static AnalyticsManager restartAnalytics(boolean fresh) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Lets the old manager's queued tasks finish before the singleton is swapped and the
        // database deleted.
        drainWorker();
        if (fresh) {
            // Deleting the database resets stored counters, so the launch count starts again at 1.
            app.deleteDatabase("zeus_analytics_cache.db");
        }
        // With the field null, the next getInstance builds a new manager, and init counts one more
        // launch.
        instanceField().set(null, null);
        StubAnalyticsService.clearEvents();
        AnalyticsManager.getInstance().init(app);
        // The launch event is reported asynchronously, so this waits for it before handing back
        // the manager.
        await(() -> !events("launchEvent|").isEmpty());
        return AnalyticsManager.getInstance();
    }

    /** Waits until every task posted to the SDK worker so far has run. */
    public static void drainWorker() {
        // A one-element array lets the lambda set the flag. Because the marker is posted last, its
        // running shows the earlier tasks have run.
        boolean[] done = {false};
        ZeusSDK.getInstance().post(() -> done[0] = true);
        await(() -> done[0]);
    }

    /**
     * The events with this prefix, as one plug-in got them. Every Application start in this JVM parses the
     * service config again and adds one more stand-in, so each event arrives once per stand-in, in a row (only whole rows count).
     */
    public static List<String> events(String prefix) {
        // The number of registered analytics services, which is how many times each event is
        // recorded.
        int copies = ServiceController.getInstance().getServiceList(AnalyticsManager.ANALYTICS_SERVICE).size();
        List<String> all = new ArrayList<>();
        for (String e : StubAnalyticsService.getEvents()) {
            if (e.startsWith(prefix)) all.add(e);
        }
        List<String> out = new ArrayList<>();
        // Keeps the first event of each full group. For example, with copies = 2 and five matches,
        // indices 0 and 2 are kept and the incomplete fifth match is dropped.
        for (int i = 0; i + copies <= all.size(); i += copies) {
            out.add(all.get(i));
        }
        return out;
    }

    public static void awaitEvent(String prefix) {
        await(() -> !events(prefix).isEmpty());
    }

    public static void setVersionCode(int code) {
        Application app = RuntimeEnvironment.getApplication();
        // Changes the version code the package manager reports, so the next init sees an upgrade
        // or no upgrade.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = code;
    }

    public static PayEvent pay(String name, int price) {
        PayEvent e = new PayEvent();
        e.setPayEvent(name);
        // Each pay event gets a distinct order id from nanoTime.
        e.setZeusOrderId("zo_" + System.nanoTime());
        e.setProductId("1");
        e.setPrice(price);
        return e;
    }

    public static AdEvent ad(String event, String type, float ecpm) {
        AdEvent e = new AdEvent();
        e.setAdEvent(event);
        e.setAdType(type);
        e.setEcpm(ecpm);
        return e;
    }

    /**
     * Builds input for the ZeusAdsAnalytics bridge with a fixed UC_AD platform and scene "main".
     */
    private static AdsEventInfo adsInfo(String name, AdType type, String msg) {
        AdsEventInfo info = new AdsEventInfo();
        info.eventName = name;
        info.adType = type;
        info.adPlat = AdPlatform.UC_AD;
        info.scene = "main";
        info.msg = msg;
        return info;
    }

    // launch, login, pay and ad events
    @Test
    public void launchLoginPayAndAdEventsReachThePlugin() throws Exception {
        // launch count grows per start; a higher version code marks an upgrade
        setVersionCode(3);
        am = restartAnalytics(true);
        // The launch event reads launchEvent|upgrade|count. A first start on an empty database
        // gives false and 1; a restart at the same version gives false and 2.
        assertEquals(Collections.singletonList("launchEvent|false|1"), events("launchEvent|"));
        am = restartAnalytics(false);
        assertEquals(Collections.singletonList("launchEvent|false|2"), events("launchEvent|"));
        setVersionCode(4);
        am = restartAnalytics(false);
        // Going from version 3 to 4 sets the upgrade flag, and the count continues to 3.
        assertEquals(Collections.singletonList("launchEvent|true|3"), events("launchEvent|"));
        assertEquals(3, am.getAnalyticsInfo().getTotalLaunchCount());

        // login success stores the user id
        String uid = "u" + System.nanoTime();
        LoginEvent login = new LoginEvent();
        login.setEvent("login_success");
        login.setUserId(uid);
        am.loginEvent(login);
        awaitEvent("loginEvent|login_success|" + uid);
        assertEquals(uid, am.getAnalyticsInfo().getUserId());

        // channel_pay_success adds count and price to the totals; other pay events do not
        am.payEvent(pay("channel_pay_success", 600));
        am.payEvent(pay("channel_pay_failed", 3000));
        // The success name is matched regardless of case, while the failed event's 3000 is not
        // added. That gives count 2 and money 600 + 500 = 1100, for both the totals and today.
        am.payEvent(pay("CHANNEL_PAY_SUCCESS", 500));
        await(() -> events("payEvent|").size() == 3);
        // The totals are updated on the worker, so it is drained before reading them.
        drainWorker();
        AnalyticsInfo info = am.getAnalyticsInfo();
        assertEquals(2, info.getTotalRechargeCount());
        assertEquals(1100, info.getTotalRechargeMoney());
        assertEquals(2, info.getTodayRechargeCount());
        assertEquals(1100, info.getTodayRechargeMoney());
        assertEquals(1100, ZeusSDK.getInstance().getPayAmount());

        // ads through the ads bridge: reward shows counted, the request failure becomes an ads error event
        ZeusAdsAnalytics.adEvent(adsInfo("show_ad", AdType.VIDEO, null));
        ZeusAdsAnalytics.adEvent(adsInfo("show_ad", AdType.BANNER, null));
        // The bridge's sdk_request_ad_failed arrives as sdk_req_ad_failed, and it also raises an
        // errorEvent in the ads category carrying the message.
        ZeusAdsAnalytics.adEvent(adsInfo("sdk_request_ad_failed", AdType.VIDEO, "no fill 3001"));
        awaitEvent("errorEvent|ads|no fill 3001|");
        assertEquals(1, events("adEvent|sdk_req_ad_failed|video|uc_ad|main|no fill 3001").size());
        drainWorker();
        info = am.getAnalyticsInfo();
        // Only the VIDEO show counts as a reward-ad show; the banner show does not.
        assertEquals(1, info.getTotalShowRewardAdCount());
        assertEquals(1, info.getTodayShowRewardAdCount());

        // valuable user (default case c_20_3_100): the third video show with ecpm >= 100 fires it once
        am.adEvent(ad("show_ad", "video", 120));
        am.adEvent(ad("show_ad", "video", 150));
        drainWorker();
        assertTrue(events("customEvent|value_").isEmpty());
        // Under c_20_3_100 the bridge show has no ecpm, and 120 and 150 make two qualifying shows,
        // so this 100 is the third and fires the event. The 300 show does not fire again. The
        // reward total is 1 + 4 = 5.
        am.adEvent(ad("show_ad", "video", 100));
        am.adEvent(ad("show_ad", "video", 300));
        drainWorker();
        assertEquals(Collections.singletonList("customEvent|value_c_20_3_100"), events("customEvent|value_"));
        assertEquals(5, am.getAnalyticsInfo().getTotalShowRewardAdCount());
    }

    // levels, props, user level, custom events, download events and the snapshot
    @Test
    public void levelsPropsCustomDownloadEventsAndSnapshot() throws Exception {
        am.onLevelStart("lv_1", "story");
        drainWorker();
        // The sleep makes the level duration, the fifth field of the finish event, at least 50 ms.
        Thread.sleep(60);
        am.onLevelFinish("lv_1");
        awaitEvent("onLevelFinish|");
        String[] finish = events("onLevelFinish|").get(0).split("\\|");
        // Fields 1 to 3 are level id, level type and attempt number; a first start is attempt 1.
        assertEquals("lv_1|story|1", finish[1] + "|" + finish[2] + "|" + finish[3]);
        assertTrue(Long.parseLong(finish[4]) >= 50);
        am.onLevelStart("lv_1", "story");
        am.onLevelFailed("lv_1");
        am.onLevelStart("lv_1", "boss");
        am.onLevelGiveUp("lv_1");
        // Each new start of the same level raises the attempt number, giving 2 for the failed
        // story run and 3 for the boss give-up.
        awaitEvent("onLevelGiveUp|lv_1|boss|3|");
        assertEquals(1, events("onLevelFailed|lv_1|story|2|").size());
        assertEquals(1, events("onLevelStart|lv_1|boss|3").size());

        PropsInfo props = new PropsInfo();
        props.setPropsId("gem");
        props.setPropsNum(5);
        am.propsGet("shop", "buy", Collections.singletonList(props));
        am.propsConsume("level", "revive", Collections.singletonList(props));
        // An empty props list sends no event, so only one propsGet is counted.
        am.propsGet("shop", "none", new ArrayList<>());
        am.onUserLv(7);
        am.customEvent("evt_open_shop");
        // An id with a space and "!" is dropped, so only evt_open_shop is recorded.
        am.customEvent("bad id!");
        am.privacyPolicyEvent("privacy_agree");
        am.extraEvent("extra_n", "content", "type", "msg");
        // An extra event with empty content is not sent.
        am.extraEvent("extra_empty", "", "type", "msg");
        am.startDownloadEvent("app_k");
        am.downloadEventFinish("app_k");
        am.callDownloadEvent("app_k");
        drainWorker();
        assertEquals(1, events("propsGet|shop|buy|").size());
        assertEquals(1, events("propsGet|").size());
        assertEquals(1, events("propsConsume|level|revive|").size());
        assertEquals(1, events("onUserLv|7").size());
        assertEquals(Collections.singletonList("customEvent|evt_open_shop"), events("customEvent|"));
        assertEquals(1, events("privacyPolicyEvent|privacy_agree").size());
        assertEquals(Collections.singletonList("extraEvent|extra_n|content|type|msg"), events("extraEvent|"));
        assertEquals(java.util.Arrays.asList("downloadEvent|start_download|app_k",
                "downloadEvent|download_finish|app_k", "downloadEvent|call_download|app_k"), events("downloadEvent|"));

        AnalyticsInfo info = am.getAnalyticsInfo();
        assertEquals(7, info.getUserLv());
        assertEquals(1, info.getTotalLaunchCount());
        // The trace id is 32 lowercase hex characters and stays the same between calls.
        assertTrue(info.getTraceId().matches("[0-9a-f]{32}"));
        assertEquals(info.getTraceId(), am.getAnalyticsInfo().getTraceId());
        assertTrue(info.getUserCreateTime() > System.currentTimeMillis() - 60000);
        // Age and real-name status are -1 until real-name data exists.
        assertEquals(-1, info.getAge());
        assertEquals(-1, info.getRealName());
        RealNameCertificationManager.setRealNameCertification(true);
        RealNameCertificationManager.setPlayerAge(16);
        assertEquals(16, am.getAnalyticsInfo().getAge());
        // These values are read from the real-name manager on each call: age 16 gives realName 0
        // and age 20 gives 1.
        assertEquals(0, am.getAnalyticsInfo().getRealName());
        RealNameCertificationManager.setPlayerAge(20);
        assertEquals(1, am.getAnalyticsInfo().getRealName());
    }

    // the level state machine: end events only act on a started level, once
    @Test
    public void levelEndEventsNeedAStartedLevel() {
        // Ending a level that was never started sends nothing.
        am.onLevelFailed("lv_never");
        // A null type is recorded as "null" in the start event but as an empty field in the finish
        // event.
        am.onLevelStart("lv_2", null);
        am.onLevelFinish("lv_2");
        // After the first finish the level counts as ended, so the repeated finish, give-up and
        // failed calls are ignored.
        am.onLevelFinish("lv_2");
        am.onLevelGiveUp("lv_2");
        am.onLevelFailed("lv_2");
        // A start with an empty level id is ignored.
        am.onLevelStart("", "x");
        am.onLevelStart("lv_2", "again");
        am.onLevelGiveUp("lv_2");
        // The finish after the give-up is ignored, leaving four level events in total.
        am.onLevelFinish("lv_2");
        drainWorker();
        List<String> level = events("onLevel");
        assertEquals(4, level.size());
        assertEquals("onLevelStart|lv_2|null|1", level.get(0));
        assertTrue(level.get(1).startsWith("onLevelFinish|lv_2||1|"));
        assertEquals("onLevelStart|lv_2|again|2", level.get(2));
        assertTrue(level.get(3).startsWith("onLevelGiveUp|lv_2|again|2|"));
    }

    // the valuable-user cases of ExtraAdsAnalytics
    @Test
    @SuppressWarnings("unchecked")
    public void valuableUserCases() throws Exception {
        // c: video shows only; fires when b shows with ecpm >= e are reached within a shows
        assertFires(true, "c_2_2_100", ad("show_ad", "video", 150), ad("show_ad", "video", 150));
        // The 50 show takes the second slot of the two-show window with only one qualifying show,
        // so the later 150 never fires the event.
        assertFires(false, "c_2_2_100", ad("show_ad", "video", 150), ad("show_ad", "video", 50), ad("show_ad", "video", 150));
        // The interstitial show and the video click do not count toward a video case, so the final
        // 100 video show is the second qualifying one and fires.
        assertFires(true, "c_3_2_100", ad("show_ad", "video", 150), ad("show_ad", "interstitial", 150),
                ad("click_ad", "video", 150), ad("show_ad", "video", 100));
        // f: interstitial shows count, video shows do not
        assertFires(true, "f_5_1_100", ad("show_ad", "video", 500), ad("show_ad", "full_interstitial", 100));
        // a and d need the first launch, b and e a user created today
        assertFires(true, "a_5_1_100", ad("show_ad", "video", 100));
        assertFires(true, "e_5_1_100", ad("show_ad", "interstitial", 100));
        // The restart keeps the database, so this is the second launch by a user created today: a
        // and d no longer fire, while b still does.
        am = restartAnalytics(false);
        assertFires(false, "d_5_1_100", ad("show_ad", "interstitial", 100), ad("show_ad", "interstitial", 900));
        assertFires(false, "a_5_1_100", ad("show_ad", "video", 100));
        assertFires(true, "b_5_1_100", ad("show_ad", "video", 100));

        // a stored case whose numbers are not all integers is not taken: the default case is
        await(() -> "sample".equals(ZeusStorageManager.getInstance().getString("rc_test_tier")));
        ((Map<?, ?>) declared(RemoteConfigManager.class, "mRemoteConfigs").get(RemoteConfigManager.getInstance())).remove("event_10");
        ((Map<?, ?>) declared(RemoteConfigManager.class, "mLocalConfig").get(RemoteConfigManager.getInstance())).remove("event_10");
        ((Map<String, String>) declared(DefaultConfig.class, "mDefaultConfigMap").get(DefaultConfig.getInstance()))
                .put("event_10", "c_2_1.5_100");
        // Clearing the cached case and upload flag makes the next ad event choose the case again.
        ZeusCache.getInstance().delete("ExtraAdsAnalytics_analytics_case");
        ZeusCache.getInstance().delete("ExtraAdsAnalytics_upload");
        am.adEvent(ad("show_ad", "video", 150));
        drainWorker();
        // 1.5 is not an integer, so the case falls back to c_20_3_100.
        assertEquals("c_20_3_100", ZeusCache.getInstance().getString("ExtraAdsAnalytics_analytics_case"));
    }

    private static Field declared(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Sends the shows under the case (fresh counters); the event fires once on the last show, or never. */
    private void assertFires(boolean fires, String analyticsCase, AdEvent... ads) {
        ZeusCache cache = ZeusCache.getInstance();
        // Clears the upload flag and both show counters so each case starts from zero.
        cache.delete("ExtraAdsAnalytics_upload");
        cache.delete("ExtraAdsAnalytics_total_show");
        cache.delete("ExtraAdsAnalytics_ecpm_total_show");
        cache.saveString("ExtraAdsAnalytics_analytics_case", analyticsCase);
        StubAnalyticsService.clearEvents();
        String fired = "customEvent|value_" + analyticsCase;
        for (int i = 0; i < ads.length; i++) {
            am.adEvent(ads[i]);
            drainWorker();
            // The event is expected only after the last show, and only when the case should fire.
            int expected = fires && i == ads.length - 1 ? 1 : 0;
            assertEquals(analyticsCase + " show " + i, expected, events(fired).size());
        }
        // Sending the last show again must not fire a second time, so a case fires at most once.
        am.adEvent(ads[ads.length - 1]);
        drainWorker();
        assertEquals(fires ? 1 : 0, events(fired).size());
    }
}

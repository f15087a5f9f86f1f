/*
 * Checks the remote-config part: the config fetched at boot, rules chosen by version, pay amount,
 * play time and user list, the cached copy used when a fetch cannot run, and the condition
 * matcher's operators on their own. The first test reads through RemoteConfigManager,
 * ZeusStorageManager and SwitchManager. It changes one input at a time (package version, a pay
 * event sent through a restarted AnalyticsManager, a stored play time, a whitelist entry) and
 * watches the chosen value change. Statics in PortraitHelper, SwitchManager and AnalyticsManager
 * are swapped by reflection before each test and restored after. tearDown waits for the boot
 * fetch, then clears the server's record so each test starts from no request.
 */
package com.zeus.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.zeus.SdkTestBase;
import com.zeus.analytics.channel.StubAnalyticsService;
import com.zeus.analytics.impl.ifc.entity.PayEvent;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.analytics.impl.core.AnalyticsManager;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.common.net.HttpManager;
import com.zeus.core.impl.common.portrait.PortraitHelper;
import com.zeus.core.impl.storage.SwitchManager;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.utils.DateUtils;
import com.zeus.realname.impl.core.RealNameCertificationManager;
import com.zeus.remoteconfig.config.RemoteConfigManager;
import com.zeus.remoteconfig.config.engine.entity.ConditionRule;
import com.zeus.remoteconfig.config.engine.entity.ParamKey;
import com.zeus.remoteconfig.config.engine.entity.RemoteConfigItem;
import com.zeus.remoteconfig.config.engine.entity.RemoteParams;
import com.zeus.remoteconfig.config.engine.matcher.DefaultConditionMatcher;
import com.zeus.remoteconfig.config.engine.parser.DefaultConfigParser;
import com.zeus.remoteconfig.core.entity.ConfigInfo;
import com.zeus.stub.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RemoteConfigJobsTest extends SdkTestBase {

    /**
     * ZeusCache key holding the fetched condition config; the first test deletes it to reach the
     * plain defaults.
     */
    private static final String CACHE_KEY = "zeus_remote_condition_config_cache";
    /**
     * Static values saved in setUp and put back in tearDown.
     */
    private Object savedUserList;
    private Object savedOpenAll;
    private Object savedAnalytics;

    // user list, open-all switch and analytics manager are statics: start without the first two, put all back
    @Before
    public void setUp() throws Exception {
        savedUserList = field(PortraitHelper.class, "sUserList").get(null);
        savedOpenAll = field(SwitchManager.class, "sOpenAll").get(null);
        savedAnalytics = field(AnalyticsManager.class, "sInstance").get(null);
        // No user list or open-all state left by another test can then affect the reads.
        field(PortraitHelper.class, "sUserList").set(null, null);
        field(SwitchManager.class, "sOpenAll").set(null, false);
    }

    @After
    public void tearDown() throws Exception {
        field(PortraitHelper.class, "sUserList").set(null, savedUserList);
        field(SwitchManager.class, "sOpenAll").set(null, savedOpenAll);
        // Runs only when restartAnalytics replaced the instance: finish its queued work, destroy
        // it and restore the saved manager.
        if (field(AnalyticsManager.class, "sInstance").get(null) != savedAnalytics) {
            drainWorker();
            AnalyticsManager.getInstance().destroy();
            field(AnalyticsManager.class, "sInstance").set(null, savedAnalytics);
        }
        // this boot's fetch is in: the next test's boot starts from no request
        await(() -> !SERVER.requests("zeus_remote_config").isEmpty());
        SERVER.clearReceived();
    }

    /**
     * Finds a declared field, private statics included, and makes it accessible; get(null) and
     * set(null, value) then act on the static.
     */
    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    // a fresh analytics part on this test's application (pay amount and custom events come from it)
    private static AnalyticsManager restartAnalytics() throws Exception {
        // Drains queued work, deletes the analytics database and nulls the singleton, so
        // getInstance builds a new manager on this test's application with an empty event record.
        Application app = RuntimeEnvironment.getApplication();
        drainWorker();
        app.deleteDatabase("zeus_analytics_cache.db");
        field(AnalyticsManager.class, "sInstance").set(null, null);
        StubAnalyticsService.clearEvents();
        AnalyticsManager.getInstance().init(app);
        drainWorker();
        return AnalyticsManager.getInstance();
    }

    /**
     * Posts a marker task through ZeusSDK and waits until it has run. The tests call this after
     * analytics actions, before reading events or config.
     */
    private static void drainWorker() {
        boolean[] done = {false};
        ZeusSDK.getInstance().post(() -> done[0] = true);
        await(() -> done[0]);
    }

    /**
     * Recorded analytics events whose text starts with the prefix, such as "customEvent|".
     */
    private static List<String> events(String prefix) {
        List<String> out = new ArrayList<>();
        for (String e : StubAnalyticsService.getEvents()) {
            if (e.startsWith(prefix)) out.add(e);
        }
        return out;
    }

    /**
     * Changes the versionCode that the shadow package manager reports for this app; the version
     * rule sees it on the next lookup.
     */
    private static void setVersionCode(int code) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = code;
    }

    // fetch, condition match, default, cache, whitelist, and the readers going through it
    @Test
    public void bootFetchMatchesAndCachesTheConfig() throws Exception {
        setVersionCode(1);
        // the boot sends one zeus_remote_config request; storage answers a key only the server has once it is in
        await(() -> "sample".equals(ZeusStorageManager.getInstance().getString("rc_test_tier")));
        List<BackendServer.Received> requests = SERVER.requests("zeus_remote_config");
        assertEquals(1, requests.size());
        BackendServer.Received last = requests.get(0);
        // Analytics restarts after the boot fetch, so the custom and pay events below go to a
        // fresh manager.
        AnalyticsManager am = restartAnalytics();
        RemoteConfigManager rc = RemoteConfigManager.getInstance();
        assertEquals("zeus_sample_app_key", last.params.get("appKey"));
        assertEquals("zeus_sample", last.params.get("channel"));
        assertTrue(ZeusCache.getInstance().getString(CACHE_KEY).contains("rc_test_tier"));
        // no rule matches: the default value; typed getters
        assertEquals("c_20_3_100", rc.getString("event_10"));
        // Reads through storage give the same config values as RemoteConfigManager.
        assertEquals("{\"evt\":false}", ZeusStorageManager.getInstance().getString("reyun_custom_event"));
        assertFalse(rc.getBoolean("rc_test_switch"));
        assertFalse(SwitchManager.getSwitchState("rc_test_switch"));
        assertEquals(0, rc.getInt("rc_test_tier"));

        // the custom event filter reads reyun_custom_event through storage; version >= 2 enables evt
        am.customEvent("evt");
        am.customEvent("evt_marker");
        drainWorker();
        // At version 1 the evt event is filtered out, while evt_marker is still recorded.
        assertFalse(events("customEvent|").contains("customEvent|evt"));
        assertTrue(events("customEvent|").contains("customEvent|evt_marker"));
        // Version 100 makes the version rule match on the next read, with no refetch.
        setVersionCode(100);
        assertEquals("new_version", rc.getString("rc_test_tier"));
        am.customEvent("evt");
        drainWorker();
        assertTrue(events("customEvent|").contains("customEvent|evt"));

        // pay amount (yuan) and play time (minutes) together: the earlier rule wins over the version rule
        PayEvent pay = new PayEvent();
        pay.setPayEvent("channel_pay_success");
        pay.setPrice(600);
        // A price of 600 alone leaves the value at new_version; the change to payer only comes
        // once play time is stored too.
        am.payEvent(pay);
        drainWorker();
        assertEquals("new_version", rc.getString("rc_test_tier"));
        String today = DateUtils.getDateStringOfYearMonthDay(DateUtils.getCurrentTimeMillis());
        String idCard = RealNameCertificationManager.getIdCard() == null ? "" : RealNameCertificationManager.getIdCard();
        // Stores 30 minutes, 1,800,000 ms, as today's play time. The key joins the day and the ID
        // card, or "" when none is certified.
        ZeusCache.getInstance().saveLong("Indulgence_Play_Time_" + today + idCard, 30 * 60 * 1000L);
        assertEquals("payer", rc.getString("rc_test_tier"));

        // whitelist: every remote switch true, except the indulgence switches
        ZeusCache.getInstance().saveString("core_user_portrait_user_list", "whitelist");
        assertTrue(rc.getBoolean("rc_test_switch"));
        assertTrue(SwitchManager.getSwitchState("rc_test_switch"));
        assertFalse(rc.getBoolean("indulgence_pay_switch"));
        assertEquals("a_10_1_50", ZeusStorageManager.getInstance().getString("event_10"));
        // Clears both the static list and the cached entry, so later reads no longer see the
        // whitelist.
        field(PortraitHelper.class, "sUserList").set(null, null);
        ZeusCache.getInstance().delete("core_user_portrait_user_list");

        // a failed fetch (no net service) is answered from the cached list
        Field net = field(HttpManager.class, "sNetRequestService");
        Object service = net.get(null);
        int before = SERVER.requests("zeus_remote_config").size();
        // With no net service, init cannot fetch and must answer from the cached config.
        net.set(null, null);
        try {
            rc.init(RuntimeEnvironment.getApplication());
            assertEquals("payer", rc.getString("rc_test_tier"));
            // without a cache only the plain key/value defaults are left
            ZeusCache.getInstance().delete(CACHE_KEY);
            rc.init(RuntimeEnvironment.getApplication());
            // With the cache gone only plain defaults remain, and the unchanged request count
            // shows no fetch reached the server.
            assertEquals("none", rc.getString("rc_test_tier"));
            assertEquals(before, SERVER.requests("zeus_remote_config").size());
        } finally {
            // Restored in finally, so a failed assertion does not leave later tests without
            // networking.
            net.set(null, service);
        }
        // Waits until the config answers payer again before the test ends.
        await(() -> "payer".equals(rc.getString("rc_test_tier")));
    }

    /**
     * Wraps the conditions in a one-rule config whose value is hit, parses it and matches the
     * first rule. A rule the parser dropped gives false.
     */
    private static boolean matches(RemoteParams params, String conditions) {
        RemoteConfigItem item = new DefaultConfigParser().parse(
                new ConfigInfo("k", "d", "[{\"conditions\":" + conditions + ",\"value\":\"hit\"}]"));
        List<ConditionRule> rules = item.getRules();
        return !rules.isEmpty() && new DefaultConditionMatcher().match(params, rules.get(0)).matched;
    }

    /**
     * Writes every value as a JSON string: c("app_version", "gt", "9") gives
     * {"param":"app_version","op":"gt","values":["9"]}.
     */
    private static String c(String param, String op, String... values) {
        StringBuilder sb = new StringBuilder("{\"param\":\"" + param + "\",\"op\":\"" + op + "\",\"values\":[");
        for (int i = 0; i < values.length; i++) {
            sb.append(i > 0 ? "," : "").append('"').append(values[i]).append('"');
        }
        return sb.append("]}").toString();
    }

    /**
     * Joins the conditions into a JSON array; with none it yields [].
     */
    private static String all(String... conditions) {
        return "[" + String.join(",", conditions) + "]";
    }

    // the condition matcher's operators: strings as text, version / pay / time / date as numbers, AND of conditions
    @Test
    public void conditionMatcherOperators() {
        // One parameter set for all checks: version 10, pay amount 6.5 and hour "09".
        RemoteParams p = new RemoteParams();
        p.put(ParamKey.CHANNEL, "zeus_sample");
        p.put(ParamKey.USER_LIST, "normal");
        p.put(ParamKey.APP_VERSION, 10);
        p.put(ParamKey.PAY_AMOUNT, 6.5f);
        p.put(ParamKey.DATE_HOUR, "09");

        assertTrue(matches(p, all(c("channel", "eq", "zeus_sample"))));
        assertFalse(matches(p, all(c("channel", "ne", "zeus_sample"))));
        assertTrue(matches(p, all(c("user_list", "in", "vip", "normal"))));
        assertFalse(matches(p, all(c("user_list", "nin", "vip", "normal"))));
        assertTrue(matches(p, all(c("channel", "prefix", "zeus_"))));
        assertTrue(matches(p, all(c("channel", "contains", "sam"))));
        assertFalse(matches(p, all(c("channel", "contains", "xyz"))));

        assertTrue(matches(p, all(c("app_version", "gt", "9"))));
        // Compared as numbers, "10.0" equals version 10.
        assertTrue(matches(p, all(c("app_version", "eq", "10.0"))));
        assertTrue(matches(p, all(c("app_version", "in", "8", "10"))));
        assertFalse(matches(p, all(c("app_version", "gt", "10"))));
        assertTrue(matches(p, all(c("app_version", "ge", "10"))));
        assertTrue(matches(p, all(c("app_version", "lt", "11"))));
        assertFalse(matches(p, all(c("app_version", "lt", "10"))));
        assertTrue(matches(p, all(c("app_version", "le", "10"))));
        // 6.5 lies within 6 to 7 but not within 7 to 100.
        assertTrue(matches(p, all(c("pay_amount", "between", "6", "7"))));
        assertFalse(matches(p, all(c("pay_amount", "between", "7", "100"))));
        // The stored "09" matches "9" because hours compare as numbers.
        assertTrue(matches(p, all(c("date_hour", "eq", "9"))));

        // text is not ordered, a missing parameter, unknown op or empty values never match
        assertFalse(matches(p, all(c("channel", "gt", "a"))));
        assertFalse(matches(p, all(c("channel", "lt", "zzz"))));
        // position was never put into p, so even ne does not match.
        assertFalse(matches(p, all(c("position", "ne", "1101"))));
        assertFalse(matches(p, all(c("channel", "regex", "zeus.*"))));
        assertFalse(matches(p, all(c("channel", "in"))));
        // all conditions must hold; no condition always holds; a rule on an unknown parameter is dropped
        assertFalse(matches(p, all(c("channel", "eq", "zeus_sample"), c("app_version", "ge", "100"))));
        assertTrue(matches(p, all(c("channel", "eq", "zeus_sample"), c("app_version", "ge", "2"))));
        assertTrue(matches(p, "[]"));
        // vip_level is not a known parameter, so the parser drops the rule and matches returns
        // false.
        assertFalse(matches(p, all(c("vip_level", "eq", "1"))));
    }
}

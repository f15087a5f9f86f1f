/*
 * Checks error reporting, device and location uploads, OAID retrieval, switch lookups and the
 * default config. It reuses AnnouncementAndExitTest's static helpers for activities, dialogs,
 * waits and recorded requests. Reports are observed through StubAnalyticsService events and
 * backend requests, compared against a unique tag or a count taken before the action so earlier
 * entries do not disturb the result. After each test, reflection resets the static open-all,
 * OAID-init and OAID fields to false, false and null.
 */
package com.zeus.core.impl;

import static com.zeus.core.impl.AnnouncementAndExitTest.awaitDialog;
import static com.zeus.core.impl.AnnouncementAndExitTest.game;
import static com.zeus.core.impl.AnnouncementAndExitTest.idleReal;
import static com.zeus.core.impl.AnnouncementAndExitTest.last;
import static com.zeus.core.impl.AnnouncementAndExitTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zeus.SdkTestBase;
import com.zeus.analytics.channel.StubAnalyticsService;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.common.collect.device.DeviceHelper;
import com.zeus.core.impl.common.collect.device.oaid.ZeusOaid;
import com.zeus.core.impl.common.collect.location.LocationHelper;
import com.zeus.core.impl.common.config.DefaultParamsManager;
import com.zeus.core.impl.common.encryption.SimpleEncoder;
import com.zeus.core.impl.error.ZeusErrorManager;
import com.zeus.core.impl.storage.DefaultConfig;
import com.zeus.core.impl.storage.SwitchManager;
import com.zeus.core.impl.ui.dialog.ZeusNetErrorDialog;
import com.zeus.core.impl.utils.UUIDUtils;
import com.zeus.policy.impl.core.PrivacyPolicyManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Error reporting, device info and IP location, OAID, switches and default config. */
public class CollectErrorSwitchTest extends SdkTestBase {

    @After
    public void tearDown() throws Exception {
        // Restores the static state this class changes: the open-all flag, the OAID init flag and
        // the cached OAID.
        setStatic(SwitchManager.class, "sOpenAll", false);
        setStatic(ZeusOaid.class, "sInit", false);
        setStatic(ZeusOaid.class, "mOaid", null);
    }

    // ---------------------------------------------------------------- crash and error reporting

    @Test
    public void crashIsStoredAndUploadedAndErrorsReachTheAnalyticsServices() {
        // The nanoTime tag makes this run's error events unique among all events recorded so far.
        String tag = "zeus-crash-" + System.nanoTime();
        // as in a new app process: the SDK's handler installed once (earlier tests of this JVM installed theirs)
        Thread.setDefaultUncaughtExceptionHandler(null);
        ZeusErrorManager.init(ZeusSDK.getInstance().getContext());
        // Calls the handler that init installed directly, passing an exception that carries the
        // tag, without throwing anything.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException(tag));
        ZeusErrorManager.upload();
        ZeusErrorManager.netError("net-" + tag);
        ZeusErrorManager.payError("pay-" + tag);
        ZeusErrorManager.adsError("ads-" + tag);
        ZeusErrorManager.netError("");                                   // empty info is not reported
        AnnouncementAndExitTest.idleFor(1000);                         // upload runs on the worker 1 s later
        // Crash events carry the exception's toString as detail; each of the four kinds must
        // arrive exactly once.
        await(() -> events("errorEvent|crash|java.lang.IllegalStateException: " + tag) == 1
                && events("errorEvent|net|net-" + tag) == 1 && events("errorEvent|pay|pay-" + tag) == 1
                && events("errorEvent|ads|ads-" + tag) == 1);
        ZeusErrorManager.upload();                                      // uploaded rows are gone
        AnnouncementAndExitTest.idleFor(1000);
        // idleReal lets any upload on the worker finish before counting, so a resent crash row
        // would show up as 2.
        idleReal(500);
        assertEquals(1, events("errorEvent|crash|java.lang.IllegalStateException: " + tag));
    }

    /**
     * Counts the recorded analytics events that start with prefix; the events take the form
     * errorEvent|kind|detail.
     */
    private static int events(String prefix) {
        int n = 0;
        for (String e : StubAnalyticsService.getEvents()) if (e.startsWith(prefix)) n++;
        return n;
    }

    // ---------------------------------------------------------------- device info and IP location

    @Test
    public void deviceInfoUploadedOnlyWhenChangedAndLocationThroughTheIpServices() {
        Context context = ZeusSDK.getInstance().getContext();
        // Counts taken before acting, so uploads from earlier tests do not disturb the +1 checks.
        int devices = SERVER.requests("upload_device_info").size();
        DeviceHelper.start();
        await(() -> SERVER.requests("upload_device_info").size() == devices + 1);
        JSONObject info = JSON.parseObject(last("upload_device_info").body);
        assertEquals(UUIDUtils.getUUID(context), info.getString("deviceId"));
        assertEquals(Build.MODEL, info.getString("model"));
        // A second start with unchanged device info must send nothing new.
        DeviceHelper.start();
        idleReal(500);
        assertEquals("unchanged info is not sent again", devices + 1, SERVER.requests("upload_device_info").size());

        int locations = SERVER.requests("upload_location_info").size();
        LocationHelper.start();
        await(() -> SERVER.requests("upload_location_info").size() == locations + 1);
        // The location upload body is encoded; SimpleEncoder.decode turns it back into JSON.
        JSONObject location = JSON.parseObject(SimpleEncoder.decode(last("upload_location_info").body));
        assertEquals("440300", location.getString("code"));
        assertEquals("深圳市", location.getString("city"));
        // The city code also becomes the SDK's current one and is cached under core_location_info.
        assertEquals("440300", ZeusSDK.getInstance().getCityCode());
        assertTrue(ZeusCache.getInstance().getString("core_location_info").contains("440300"));
    }

    // ---------------------------------------------------------------- OAID

    @Test
    public void oaidComesFromTheMsaSdkOnlyOncePrivacyIsAgreed() {
        Context context = ZeusSDK.getInstance().getContext();
        assertTrue(ZeusOaid.isOpenOaid());
        ZeusOaid.initMdidSdk(context);                  // the boot step, before consent
        assertNull(ZeusOaid.getOaid());
        PrivacyPolicyManager.setAgree(true);
        ZeusOaid.initMdidSdk(context);                  // the boot step of a launch after consent
        // The OAID reported must equal the one the MSA stub saved in its preferences.
        String oaid = context.getSharedPreferences("msa_mdid_stub", Context.MODE_PRIVATE).getString("oaid", null);
        assertNotNull(oaid);
        assertEquals(oaid, ZeusOaid.getOaid());
    }

    // ---------------------------------------------------------------- switches, default config, no network

    @Test
    public void switchesReadTheDefaultConfigAndTheNoNetworkDialogOpensSettings() {
        awaitDefaultConfig();
        DefaultConfig config = DefaultConfig.getInstance();
        assertTrue(config.getBoolean("kefu"));
        assertEquals("kefu@support.example", config.getString("kefumail"));
        // Typed getters read the same stored values: kefutel as a long, while an int read of the
        // non-numeric kefumail gives 0.
        assertEquals(1000000000L, config.getLong("kefutel"));
        assertEquals(0, config.getInt("kefumail"));
        assertNull(config.getString("zeus_no_such_key"));
        assertTrue(SwitchManager.getSwitchState("real_name_certification_switch"));
        assertFalse(SwitchManager.getSwitchState("zeus_no_such_switch"));

        Activity game = game();
        // The no-network dialog's button must open the wireless settings screen.
        new ZeusNetErrorDialog(game).show();
        Dialog d = awaitDialog(ZeusNetErrorDialog.class);
        view(d, "zeus_net_error_btn").performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void switchOrderTestPackageThenOpenAllThenStorage() throws Exception {
        awaitDefaultConfig();
        assertFalse(SwitchManager.getSwitchState("privacy_policy_check_box_show"));     // storage: false
        assertTrue(SwitchManager.getSwitchState("privacy_policy_show"));               // storage: true
        // With sNeedPackage true, every named switch reads as on; the finally block restores it
        // even if an assertion fails.
        setStatic(DefaultParamsManager.class, "sNeedPackage", true);
        try {
            assertTrue(SwitchManager.getSwitchState("privacy_policy_check_box_show")); // test package: all on
            assertFalse(SwitchManager.getSwitchState(""));                             // but never a nameless one
        } finally {
            setStatic(DefaultParamsManager.class, "sNeedPackage", false);
        }
        assertFalse(SwitchManager.getSwitchState("privacy_policy_check_box_show"));
        // openAllSwitch persists core_open_all_switch in ZeusCache, after which even unknown
        // switches read as on.
        SwitchManager.openAllSwitch();
        assertTrue(ZeusCache.getInstance().getBoolean("core_open_all_switch"));
        assertTrue(SwitchManager.getSwitchState("privacy_policy_check_box_show"));     // open-all beats storage
        assertTrue(SwitchManager.getSwitchState("zeus_no_such_switch"));
    }

    /**
     * Waits until the default config has loaded; a non-null kefu value marks it ready.
     */
    private static void awaitDefaultConfig() {
        await(() -> DefaultConfig.getInstance().getString("kefu") != null);
    }

    /**
     * Writes a private static field by reflection; the target object is null because the field is
     * static.
     */
    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}

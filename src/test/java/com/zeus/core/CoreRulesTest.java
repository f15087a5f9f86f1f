/*
 * Checks the core building blocks against the literal values in the sample assets, so editing
 * those assets means editing the expected values here. Crypto is checked per slot by round trips
 * and by cross-decrypting with the wrong slot. Config and asset readers are compared with known
 * entries. The cache test writes under a key made unique with nanoTime, so entries persisted by
 * earlier runs cannot satisfy it. The threading test uses latches for the worker thread and looper
 * idling for the main thread.
 */
package com.zeus.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSON;
import com.zeus.SdkTestBase;
import com.zeus.analytics.channel.StubAnalyticsService;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.common.config.DefaultParamsManager;
import com.zeus.core.impl.common.config.extra.PublisherExtraParamsManager;
import com.zeus.core.impl.common.config.service.ServiceConfigParamsParse;
import com.zeus.core.impl.common.container.ServiceController;
import com.zeus.core.impl.common.encryption.DataEncryption;
import com.zeus.core.impl.common.net.HttpManager;
import com.zeus.core.impl.common.net.ZeusNetRequestService;
import com.zeus.core.impl.storage.DefaultConfig;
import com.zeus.core.impl.utils.FileUtils;
import com.zeus.stub.server.BackendServer;

import org.junit.Test;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The rules the core's jobs rest on: slot crypto, asset parsers, the persistent cache, worker / main posting. */
public class CoreRulesTest extends SdkTestBase {

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void eachSlotRoundTripsWithItsOwnKey() {
        // A digit string and non-ASCII text, to show both survive the round trip.
        String plain = "{\"phone\":\"13800000000\",\"名\":\"值\"}";
        String server = DataEncryption.serverDataEncryption(plain);
        String file = DataEncryption.fileDataEncryption(plain);
        String config = DataEncryption.configDataEncryption(plain);
        assertEquals(plain, DataEncryption.serverDataDecryption(server));
        assertEquals(plain, DataEncryption.fileDataDecryption(file));
        assertEquals(plain, DataEncryption.configDataDecryption(config));
        // The plain number does not appear in the ciphertext.
        assertFalse(server.contains("13800000000"));
        // the slot keys differ: every ciphertext differs and no slot opens another's
        assertNotEquals(server, file);
        assertNotEquals(server, config);
        assertNotEquals(file, config);
        assertNotEquals(plain, DataEncryption.fileDataDecryption(server));
        assertNotEquals(plain, DataEncryption.configDataDecryption(file));
        assertNotEquals(plain, DataEncryption.serverDataDecryption(config));
        // Empty input gives empty output, and null given to decryption gives "" instead of null.
        assertEquals("", DataEncryption.serverDataEncryption(""));
        assertEquals("", DataEncryption.configDataDecryption(null));
    }

    @Test
    public void defaultParamsAndEntriesComeFromTheAssets() {
        assertFalse(DefaultParamsManager.isNeedPackage());
        assertEquals("zeus_sample_app_key", DefaultParamsManager.getAppKey());
        assertEquals(10001, DefaultParamsManager.getAppId());
        assertEquals(1001, DefaultParamsManager.getChannelId());
        assertEquals("zeus_sample", DefaultParamsManager.getChannelName());
        assertEquals("stubpay", DefaultParamsManager.getPayPlatform());
        assertEquals("test.sample-studio.example", DefaultParamsManager.getHost());
        assertTrue(DefaultParamsManager.isTestEnv());
        assertTrue(DefaultParamsManager.isYunbu());
        // This is the host, pay platform and channel id checked above, joined into the callback
        // path.
        assertEquals("http://test.sample-studio.example/yunsdk/paycallback/stubpay/1001", DefaultParamsManager.getNotifyUrl());
        assertEquals(DefaultParamsManager.getAppKey(), ZeusSDK.getInstance().getAppKey());
        // zeus_entry: absolute URLs kept, relative ones get https://host, unknown keys give ""
        assertEquals(BackendServer.BASE_URL + "/yunsdk/client/user/login", HttpManager.getUrlByKey("user_login"));
        assertEquals(BackendServer.BASE_URL + "/yunsdk/client/upload_app_info_zip", HttpManager.getUrlByKey("upload_app_info_zip"));
        assertEquals("https://test.sample-studio.example/a/b", HttpManager.fixUrl("/a/b"));
        assertEquals("", HttpManager.getUrlByKey("no_such_entry"));
        // the key=value reader splits at the first '=' and trims
        Map<String, String> entry = FileUtils.parseAssetsKeyValueConfigFile(context(), "zeus_entry");
        // The reader returns the stored value itself, and for "user_login" that is already the
        // full URL getUrlByKey returns.
        assertEquals(HttpManager.getUrlByKey("user_login"), entry.get("user_login"));
        // A missing asset gives null, not an empty map.
        assertNull(FileUtils.parseAssetsKeyValueConfigFile(context(), "zeus_no_such_asset"));
    }

    @Test
    public void serviceConfigNamesTheServicesTheContainerBuilds() {
        // The config maps a key to a class name, and the container builds instances of those
        // classes.
        assertEquals(ZeusNetRequestService.class.getName(), ServiceConfigParamsParse.getServiceConfig().get("net_request_service"));
        assertTrue(ServiceConfigParamsParse.getServiceConfigList().get("analytics_service")
                .contains(StubAnalyticsService.class.getName()));
        assertTrue(ServiceController.getInstance().getService("net_request_service") instanceof ZeusNetRequestService);
        assertTrue(ServiceController.getInstance().getServiceList("analytics_service").stream()
                .anyMatch(s -> s instanceof StubAnalyticsService));
    }

    @Test
    public void defaultConfigTypedGetters() {
        DefaultConfig config = DefaultConfig.getInstance();
        await(() -> config.getString("kefutel") != null); // loaded on the worker thread
        // The same value read four ways: "01000000000" as a long drops the leading zero to
        // 1000000000, and as a float it is 1.0E9.
        assertEquals("01000000000", config.getString("kefutel"));
        assertEquals(1000000000L, config.getLong("kefutel"));
        assertEquals(1.0E9f, config.getFloat("kefutel"), 0f);
        assertTrue(config.getBoolean("kefu"));
        assertFalse(config.getBoolean("channelsign"));
        assertEquals("c_20_3_100", config.getString("event_10"));
        // non-numbers and non-booleans give the zero value, missing keys too
        assertEquals(0, config.getInt("kefumail"));
        assertFalse(config.getBoolean("kefumail"));
        assertNull(config.getString("no_such_key"));
        assertEquals(0L, config.getLong("no_such_key"));
        assertEquals(0, config.getByteArray("no_such_key").length);
        // A byte array is the raw bytes of the string value, and a missing key gives an empty
        // array, not null.
        assertEquals("kefu@support.example", new String(config.getByteArray("kefumail")));
    }

    @Test
    public void publisherExtraConfigIsDecryptedWithTheFileKey() {
        // This reader decrypts the asset with the file key. The next line shows the config key
        // does not produce the same text.
        String json = FileUtils.readAssetsEncryptionFile(context(), "zeus_publisher_extra_config");
        assertEquals("示范发行工作室", JSON.parseObject(json).getString("publisherName"));
        assertNotEquals(json, DataEncryption.configDataDecryption(FileUtils.parseAssetsFile(context(), "zeus_publisher_extra_config")));
        PublisherExtraParamsManager.init(context());
        assertEquals("示范发行工作室", PublisherExtraParamsManager.getPublisherName());
        assertTrue(PublisherExtraParamsManager.getUserProtocolUrl().endsWith("/files/terms.html"));
        assertTrue(PublisherExtraParamsManager.getPrivacyPolicyUrl().endsWith("/files/privacy.html"));
    }

    /**
     * A plain holder with public fields and the implicit no-arg constructor for the object round
     * trip. It is static so it can be built without an outer instance.
     */
    public static class Item {
        public String name;
        public int count;
    }

    @Test
    public void zeusCachePersistsInSharedPreferences() {
        ZeusCache cache = ZeusCache.getInstance();
        // A key unique to this run, so a value left from an earlier run cannot make an assertion
        // pass.
        String key = "core_test_" + System.nanoTime();
        cache.saveString(key + "s", "v1");
        cache.saveBoolean(key + "b", true);
        cache.saveInt(key + "i", 42);
        cache.saveLong(key + "l", 1L << 40);
        cache.saveFloat(key + "f", 1.5f);
        Item item = new Item();
        item.name = "sword";
        item.count = 3;
        cache.saveObject(key + "o", item);

        // written to the SharedPreferences file, and read back by a cache started afresh on it
        SharedPreferences sp = context().getSharedPreferences("zeus_cache", Context.MODE_PRIVATE);
        assertEquals("v1", sp.getString(key + "s", null));
        assertEquals(42, sp.getInt(key + "i", 0));
        // After destroy the in-memory cache answers "" for a string that is still in the file, and
        // init reloads it from SharedPreferences.
        cache.destroy();
        assertEquals("", cache.getString(key + "s"));
        cache.init(context());
        assertEquals("v1", cache.getString(key + "s"));
        assertTrue(cache.getBoolean(key + "b"));
        // A stored boolean can also be read as the string "true".
        assertEquals("true", cache.getString(key + "b"));
        assertEquals(42, cache.getInt(key + "i"));
        assertEquals(1L << 40, cache.getLong(key + "l"));
        assertEquals(1.5f, cache.getFloat(key + "f"), 0f);
        Item back = cache.getObject(key + "o", Item.class);
        assertNotSame(item, back);
        assertEquals("sword", back.name);
        assertEquals(3, back.count);
        // missing, unparsable and deleted values
        assertEquals(0, cache.getInt(key + "missing"));
        assertFalse(cache.getBoolean(key + "missing"));
        // Reading the string "v1" as an Item fails to parse and gives null.
        assertNull(cache.getObject(key + "s", Item.class));
        cache.delete(key + "i");
        assertEquals(0, cache.getInt(key + "i"));
        // Delete removes the entry from the SharedPreferences file, not only from memory.
        assertFalse(sp.contains(key + "i"));
    }

    @Test
    public void postRunsOnTheWorkerAndRunOnMainThreadOnTheMainLooper() throws Exception {
        Thread main = Looper.getMainLooper().getThread();
        AtomicReference<Thread> worker = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        ZeusSDK.getInstance().post(() -> {
            worker.set(Thread.currentThread());
            done.countDown();
        });
        // The worker runs without the main looper being idled, so a latch is enough to wait for
        // it.
        assertTrue(done.await(5, TimeUnit.SECONDS)); // runs without the main looper being idled
        assertNotEquals(main, worker.get());

        // posted from the worker to the main thread: runs there, only when the main looper runs
        AtomicReference<Thread> onMain = new AtomicReference<>();
        CountDownLatch posted = new CountDownLatch(1);
        ZeusSDK.getInstance().post(() -> {
            ZeusSDK.getInstance().runOnMainThread(() -> onMain.set(Thread.currentThread()));
            posted.countDown();
        });
        assertTrue(posted.await(5, TimeUnit.SECONDS));
        // The posted task only queued the main-thread work, so nothing has run it yet.
        assertNull(onMain.get());
        await(() -> onMain.get() != null);
        assertEquals(main, onMain.get());

        // the delayed form waits for its delay
        AtomicReference<Boolean> delayed = new AtomicReference<>(false);
        ZeusSDK.getInstance().runOnMainThread(() -> delayed.set(true), 1000);
        // 900 ms is short of the 1000 ms delay. The next 200 ms bring it to 1100 ms, past the
        // delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertFalse(delayed.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(delayed.get());
    }
}

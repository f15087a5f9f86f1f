/*
 * Robolectric tests that drive the user module end to end against the stub backend: auto, phone
 * and channel login, the user center dialog, gift bags, gold activities and argument rules. Each
 * test starts from newlyLaunchedGame, which resets the auth statics by reflection. Values changed
 * through override are queued in mRestore and put back newest first by restore. Login outcomes
 * land in the mUser and mFailed references through listener. The tests drive the main looper by
 * hand with idle or idleFor, so posted work and timers run only when a test says so.
 */
package com.zeus.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zeus.SdkTestBase;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.PersonalizedSwitchListener;
import com.zeus.core.impl.base.activity.ZeusPhoneLoginActivity;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.common.auth.AuthInfoCache;
import com.zeus.core.impl.common.auth.AuthManager;
import com.zeus.core.impl.common.auth.UserAuth;
import com.zeus.core.impl.common.config.DefaultParamsManager;
import com.zeus.core.impl.common.container.ServiceController;
import com.zeus.core.impl.common.net.NetworkStateManager;
import com.zeus.core.impl.helper.UserCenterManager;
import com.zeus.core.impl.storage.DefaultConfig;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.core.impl.utils.UUIDUtils;
import com.zeus.stub.server.BackendServer;
import com.zeus.user.api.OnLoginListener;
import com.zeus.user.api.activities.OnGiveGoldListener;
import com.zeus.user.api.activities.OnQueryGoldListener;
import com.zeus.user.api.activities.entity.GoldInfo;
import com.zeus.user.api.entity.ExtraPlayerInfo;
import com.zeus.user.api.entity.UserInfo;
import com.zeus.user.api.gift.OnGiftBagListener;
import com.zeus.user.api.gift.entity.GiftBagInfo;
import com.zeus.user.impl.core.UserManager;
import com.zeus.user.impl.core.activities.ActivitiesManager;
import com.zeus.user.impl.core.gift.GiftBagManager;
import com.zeus.user.impl.core.login.UserLoginManager;
import com.zeus.user.impl.core.phone.PhoneLoginTipsDialog;
import com.zeus.user.impl.ifc.DefaultUserService;
import com.zeus.user.impl.ifc.OnGameRecommendCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * SERVER and await are not declared in this class, so they come from SdkTestBase.
 */
public class UserJobsTest extends SdkTestBase {

    /**
     * Undo actions queued by override. restore runs them newest first, so a field overridden twice
     * ends back at its value from before the test.
     */
    private final List<Runnable> mRestore = new ArrayList<>();
    /**
     * Last user handed to a listener built on this reference. It is set to null before each test,
     * so a non-null value means a success in the current test.
     */
    private final AtomicReference<UserInfo> mUser = new AtomicReference<>();
    /**
     * Last login failure from such a listener, stored as "code:msg".
     */
    private final AtomicReference<String> mFailed = new AtomicReference<>();

    /**
     * Also called partway through tests to simulate a second launch. It resets only these statics
     * and the two references, so preferences, dialogs and started activities from earlier steps
     * remain.
     */
    @Before
    public void newlyLaunchedGame() {
        // the SDK's statics outlive the Application between tests: start as a freshly launched process
        setStatic(AuthManager.class, "sAuth", false);
        setStatic(AuthManager.class, "sLogining", false);
        setStatic(AuthManager.class, "sShowing", false);
        setStatic(AuthManager.class, "sToken", null);
        setStatic(AuthManager.class, "sCallback", null);
        setStatic(AuthInfoCache.class, "sAuthResult", null);
        setStatic(AuthInfoCache.class, "sUserId", 0L);
        setStatic(AuthInfoCache.class, "sAppUserId", 0L);
        setStatic(AuthInfoCache.class, "sChannelUserId", "");
        setStatic(AuthInfoCache.class, "sUserName", null);
        setStatic(UserAuth.class, "sToken", null);
        // Start out online. The network-return test changes connectivity only through broadcasts.
        setStatic(NetworkStateManager.class, "sNetworkAvailable", true);
        mUser.set(null);
        mFailed.set(null);
    }

    @After
    public void restore() {
        // The list is reversed in place. That is harmless because JUnit 4 builds a new test
        // instance, with an empty list, for each test method.
        Collections.reverse(mRestore);
        for (Runnable r : mRestore) r.run();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void autoLoginGivesTheServerUserThenTheCachedOneAndSendsItsToken() {
        UserInfo user = login();
        // The newest user_login payload is parsed with fastjson to check what the SDK actually
        // sent.
        JSONObject sent = JSON.parseObject(last(SERVER.requests("user_login")).payload);
        assertEquals("AUTO", sent.getString("type"));
        // The stub's token for the sent device id must equal the token handed to the game.
        assertEquals(SERVER.tokenOf(sent.getString("deviceId")), user.getToken());
        assertEquals(String.valueOf(ZeusSDK.getInstance().getUserId()), user.getUserId());
        // An auto-login user comes back without a dependable user id. The phone test checks the
        // opposite case.
        assertFalse(user.isDependableUserId());
        assertEquals(user.getToken(), AuthManager.getUserInfo(app()).getToken());

        // The request count is taken so the second login can be shown to come from the cache, with
        // no new user_login call.
        int logins = SERVER.requests("user_login").size();
        AtomicReference<UserInfo> again = new AtomicReference<>();
        // This runs while already authenticated. again is read with no await, so this login
        // reports before the call returns.
        UserLoginManager.login(listener(again, mFailed));
        assertEquals(user.getUserId(), again.get().getUserId());
        assertEquals(user.getToken(), again.get().getToken());
        assertEquals(logins, SERVER.requests("user_login").size());

        // The portrait load is sent after login without blocking it, so the test waits for a
        // request whose token header holds the new token.
        await(() -> SERVER.requests("load_user_portrait").stream()
                .anyMatch(r -> user.getToken().equals(r.headers.get("token"))));

        // the cached login params come back whole; clear forgets the user held in memory too
        assertEquals(AppUtils.getSign(app()), AuthInfoCache.getAutoAuthParams(app()).getAppSign());
        AuthInfoCache.clear(app());
        assertEquals(0, AuthInfoCache.getUserId(app()));
        assertNull(AuthInfoCache.getAuthResult());
    }

    @Test
    public void phoneLoginDialogCountsDownRejectsAWrongCodeAndBindsANewPhone() {
        // An auto user is created first so the phone login below has a user to bind to.
        UserInfo auto = login();
        // Second launch. The statics are reset, but the preferences written by the auto login are
        // left in place.
        newlyLaunchedGame();
        String phone = freshPhone();
        Dialog dialog = openPhoneLogin();
        TextView getCode = view(dialog, "zeus_dialog_phone_login_code_get");
        this.<TextView>view(dialog, "zeus_dialog_phone_login_number").setText(phone);
        // Asking for a code disables the button and starts a countdown at 60s. One idle second on
        // the main looper turns it to 59s, so the countdown runs on the main looper's clock.
        getCode.performClick();
        assertFalse(getCode.isEnabled());
        assertEquals("60s", getCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59s", getCode.getText().toString());
        // The code reaches the stub asynchronously and is read back from it rather than assumed.
        await(() -> SERVER.lastCode(phone) != null);
        String code = SERVER.lastCode(phone);

        // Picks a code sure to differ from the real one: 111111 when the real code is 000000,
        // otherwise 000000.
        enterCode(dialog, code.equals("000000") ? "111111" : "000000");
        // String.valueOf turns a missing toast into "null", so startsWith does not throw before
        // the toast appears.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("登陆失败"));
        assertTrue(dialog.isShowing());
        assertNull(mUser.get());

        enterCode(dialog, code);
        await(() -> mUser.get() != null);
        // The phone number travels as thirdId, and the code as extension.captcha.
        JSONObject sent = JSON.parseObject(last(SERVER.requests("phone_login")).payload);
        assertEquals(phone, sent.getString("thirdId"));
        assertEquals(code, sent.getJSONObject("extension").getString("captcha"));
        assertEquals(SERVER.tokenOf(phone), mUser.get().getToken());
        // Unlike the auto login, a phone login reports a dependable user id and closes its dialog.
        assertTrue(mUser.get().isDependableUserId());
        assertFalse(dialog.isShowing());
        // a phone no account has yet is bound to the auto user: same user, no tips
        assertEquals(auto.getUserId(), sent.getJSONObject("extension").getString("userId"));
        assertEquals(auto.getUserId(), mUser.get().getUserId());
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof PhoneLoginTipsDialog));

        // another device's auto user types that phone: it is bound elsewhere, the tips show and nothing logs in
        override(UUIDUtils.class, "sUUID", UUIDUtils.randomUUID());
        newlyLaunchedGame();
        // Clearing user_pref drops the stored login, so login() has to produce a different auto
        // user.
        app().getSharedPreferences("user_pref", 0).edit().clear().commit();
        // This login runs as an offline game. openPhoneLogin later switches back to online along
        // with the phone switch.
        setOfflineGame(true);
        // Confirms that the second device really got its own user before it types the already
        // bound phone.
        assertFalse(auto.getUserId().equals(login().getUserId()));
        newlyLaunchedGame();
        Dialog other = openPhoneLogin();
        this.<TextView>view(other, "zeus_dialog_phone_login_number").setText(phone);
        this.<TextView>view(other, "zeus_dialog_phone_login_code_get").performClick();
        await(() -> SERVER.lastCode(phone) != null);
        enterCode(other, SERVER.lastCode(phone));
        // The tips dialog becomes the latest dialog while the phone dialog stays open beneath it.
        await(() -> ShadowDialog.getLatestDialog() instanceof PhoneLoginTipsDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(other.isShowing());
        assertNull(mUser.get());
    }

    @Test
    public void returningPhoneUserIsRefreshedAndTheNetworkReturnReLogsIn() {
        // The phone dialog is the first login in this test, so no auto user exists to bind to.
        String phone = freshPhone();
        Dialog dialog = openPhoneLogin();
        this.<TextView>view(dialog, "zeus_dialog_phone_login_number").setText(phone);
        this.<TextView>view(dialog, "zeus_dialog_phone_login_code_get").performClick();
        await(() -> SERVER.lastCode(phone) != null);
        enterCode(dialog, SERVER.lastCode(phone));
        await(() -> mUser.get() != null);
        UserInfo first = mUser.get();

        // next launch of a channel (chaos) build: the stored phone login is refreshed, no dialog
        newlyLaunchedGame();
        override(DefaultParamsManager.class, "sPayPlatform", "chaos");
        // Counted before the login so exactly one refresh can be asserted.
        int refreshes = SERVER.requests("phone_user_refresh").size();
        UserLoginManager.login(listener(mUser, mFailed));
        // Waits for either outcome, so a failed login ends the wait instead of stalling it.
        await(() -> mUser.get() != null || mFailed.get() != null);
        assertEquals(refreshes + 1, SERVER.requests("phone_user_refresh").size());
        assertEquals(first.getUserId(), mUser.get().getUserId());
        assertEquals(SERVER.tokenOf(phone), mUser.get().getToken());
        // The refresh hands out a new token for the same user id.
        assertTrue(!first.getToken().equals(mUser.get().getToken()));
        // Drains every recorded activity start and checks that none of them is the phone login
        // activity.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            assertFalse(i.getComponent().getClassName().equals(ZeusPhoneLoginActivity.class.getName()));
        }

        // an offline game that lost its login signs in again when the network comes back
        newlyLaunchedGame();
        setOfflineGame(true);
        // The current network info is kept so it can be put back later.
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Clears the active network and broadcasts the change. idle delivers the broadcast before
        // isAuth is checked.
        shadowOf(cm).setActiveNetworkInfo(null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AuthManager.isAuth());
        // Counted before reconnecting so exactly one new user_login can be asserted.
        int logins = SERVER.requests("user_login").size();
        // Restoring the saved network and broadcasting again leads to a fresh login. The await
        // ends once isAuth turns true.
        shadowOf(cm).setActiveNetworkInfo(online);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(AuthManager::isAuth);
        assertEquals(logins + 1, SERVER.requests("user_login").size());
    }

    @Test
    public void channelLoginFallsBackToAutoLoginAndBindAccountFails() {
        // Under this platform value, bind account is reported as supported, and the bind attempt
        // below depends on that.
        override(DefaultParamsManager.class, "sPayPlatform", "oppo");
        assertTrue(UserManager.getInstance().isSupportBindAccount());
        int logins = SERVER.requests("user_login").size();
        UserLoginManager.login(listener(mUser, mFailed));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the channel is asked after 2 s
        await(() -> mUser.get() != null || mFailed.get() != null);
        // The channel produces no user here, yet the login succeeds through an AUTO user_login
        // that carries the platform as thirdPlat.
        assertNull(mFailed.get());
        assertEquals(logins + 1, SERVER.requests("user_login").size());
        JSONObject sent = JSON.parseObject(last(SERVER.requests("user_login")).payload);
        assertEquals("AUTO", sent.getString("type"));
        assertEquals("oppo", sent.getString("thirdPlat"));
        assertFalse(mUser.get().isDependableUserId());

        AtomicReference<String> bindFailed = new AtomicReference<>();
        // Only failures matter here, so the success reference is a throwaway.
        UserManager.getInstance().bindAccount(gameActivity(), listener(new AtomicReference<>(), bindFailed));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> bindFailed.get() != null);
        // The failure text must start with 303 followed by an inner code 201. It is also the
        // assertion message, so a mismatch prints what arrived.
        assertTrue(bindFailed.get(), bindFailed.get().startsWith("303:code=201"));
        // The failed bind sends no further user_login.
        assertEquals(logins + 1, SERVER.requests("user_login").size());
    }

    @Test
    public void channelPassThroughsReachTheUserServiceOnTheMainThread() {
        // The recording service replaces the one on the UserManager singleton until restore runs.
        RecordingUserService service = new RecordingUserService();
        override(UserManager.getInstance(), "mUserService", service);
        ExtraPlayerInfo player = new ExtraPlayerInfo();
        UserManager.getInstance().submitPlayerInfo(player);
        UserManager.getInstance().exit();
        UserManager.getInstance().gameForum();
        UserManager.getInstance().gameRecommend(null);
        UserManager.getInstance().reportGameState(3);
        UserManager.getInstance().sendGameInfo(7, "role7");
        // No call has reached the service yet because each pass-through is posted to the main
        // looper. idle then runs them in call order.
        assertTrue(service.calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("submitPlayerInfo", "exit", "gameForum", "gameRecommend", "reportGameState 3",
                "sendGameInfo 7 role7"), service.calls);
        // onMain stays true only if every recorded call ran on the main looper.
        assertTrue(service.onMain);
        assertEquals(player, service.player);

        // a channel that never answers its login times out after 60 s
        AtomicReference<String> channel = new AtomicReference<>();
        // RecordingUserService.login never answers, so the failure can only come from the
        // time-out.
        UserManager.getInstance().channelLogin(channelListener(channel));
        // 2 s before the channel is asked plus 61 s, just past the 60 s limit. The listener then
        // gets code -1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2 + 61));
        assertEquals("-1", channel.get());

        // the base package: no channel login (301), no game recommend
        override(UserManager.getInstance(), "mUserService", new DefaultUserService());
        channel.set(null);
        UserManager.getInstance().channelLogin(channelListener(channel));
        // After the same 2 s delay, the base package fails the channel login with 301.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("301", channel.get());
        AtomicReference<Integer> recommend = new AtomicReference<>();
        UserManager.getInstance().gameRecommend(new OnGameRecommendCallback() {
            @Override
            public void onSuccess() {
                recommend.set(0);
            }

            @Override
            public void onFailed(int code, String msg) {
                recommend.set(code);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // The base package fails a game recommend with code -1 after one main-looper pass.
        assertEquals(Integer.valueOf(-1), recommend.get());
    }

    @Test
    public void userCenterShowsTheUserServiceRowsSwitchAndAgreements() {
        UserInfo user = login();
        Activity game = gameActivity();
        List<Boolean> switches = new ArrayList<>();
        // A fake service registered under a test key records the personalized switch changes. It
        // is removed again in restore.
        ServiceController.getInstance().getServiceMap().put("test_personalized", new SwitchRecorder(switches));
        mRestore.add(() -> ServiceController.getInstance().getServiceMap().remove("test_personalized"));
        // Waits until storage holds the kefu key, so the contact rows checked below have data to
        // show.
        await(() -> ZeusStorageManager.getInstance().containsKey("kefu"));

        UserCenterManager.showUserCenter(game);
        // The dialog appears through the main looper, so it is idled before the latest dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog center = ShadowDialog.getLatestDialog();
        assertTrue(center.isShowing());
        assertEquals(user.getUserId(), text(center, "zeus_dialog_user_center_id"));
        assertEquals(ZeusSDK.getInstance().getAppVersionName(), text(center, "zeus_dialog_user_center_version"));
        assertEquals("01000000000", text(center, "zeus_dialog_user_center_phone_kefu"));
        assertEquals("kefu@support.example", text(center, "zeus_dialog_user_center_email_kefu"));
        // Rows with contact data are visible and the others are gone: the phone row shows, and
        // both group rows are hidden.
        assertEquals(View.VISIBLE, view(center, "zeus_dialog_user_center_phone_kefu_item").getVisibility());
        assertEquals(View.GONE, view(center, "zeus_dialog_user_center_qq_group_item").getVisibility());
        assertEquals(View.GONE, view(center, "zeus_dialog_user_center_qq_kefu_item").getVisibility());

        // Opening the center has already reported the current switch state once, as true.
        assertEquals(Collections.singletonList(true), switches);
        // One click turns the switch off, notifies the listener with false and stores
        // close_personalized as true.
        view(center, "zeus_dialog_user_center_personalized_switch").performClick();
        assertEquals(Arrays.asList(true, false), switches);
        assertTrue(ZeusCache.getInstance().getBoolean("close_personalized"));

        TextView policy = view(center, "zeus_dialog_user_center_policy");
        Spanned spanned = (Spanned) policy.getText();
        // The policy text holds clickable spans. Clicking the first one opens a separate dialog
        // whose WebView loads the privacy policy URL.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(policy);
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details != center && details.isShowing());
        assertEquals(ZeusSDK.getInstance().getPrivacyPolicyUrl(),
                shadowOf(find(details.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
    }

    @Test
    public void oppoGiftBagsMergeWithTheCacheAreConfirmedAndFallBackToIt() {
        // Gift bags are served for this channel name. The default sample channel is refused in
        // giftBagAndGoldArgumentRules.
        override(DefaultParamsManager.class, "sChannelName", "oppo");
        UserInfo user = login();
        String role = "role_" + UUID.randomUUID();
        // Seeds the cache with 50 of gift_gold_100 and 3 of old_gift before the server list is
        // fetched.
        ZeusCache.getInstance().saveString("user_gift_bag_list",
                "[{\"giftId\":\"gift_gold_100\",\"count\":50},{\"giftId\":\"old_gift\",\"count\":3}]");

        int confirms = SERVER.requests("gift_bag_confirm").size();
        List<GiftBagInfo> gifts = giftBags(role, "s1");
        // Counts merge by giftId. 150 means the server's 100 were added to the cached 50,
        // gift_diamond_5 keeps the server's 5, and the cache-only old_gift keeps its 3.
        assertEquals("{gift_gold_100=150, gift_diamond_5=5, old_gift=3}", counts(gifts));
        // The list request carries user id, role and server as accountId, roleId and realmId.
        BackendServer.Received list = last(SERVER.requests("load_gift_bag_list"));
        assertEquals(user.getUserId(), list.params.get("accountId"));
        assertEquals(role, list.params.get("roleId"));
        assertEquals("s1", list.params.get("realmId"));
        // A confirm is sent after the list arrives without blocking it, so the test waits for that
        // count to grow.
        await(() -> SERVER.requests("gift_bag_confirm").size() > confirms);

        GiftBagInfo delivered = new GiftBagInfo();
        delivered.setGiftId("gift_gold_100");
        // Reporting gift_gold_100 as delivered removes it from the cached list, which the await
        // checks on the stored string.
        GiftBagManager.giftBagSuccess(Collections.singletonList(delivered));
        await(() -> !ZeusCache.getInstance().getString("user_gift_bag_list").contains("gift_gold_100"));

        // all gifts taken on the server now: the undelivered ones come from the cache
        assertEquals("{gift_diamond_5=5, old_gift=3}", counts(giftBags(role, "s1")));
    }

    @Test
    public void goldActivityFailsWithTheBasePackageAndReadsItsConfig() {
        // Both gold calls run in the base package, and each fails with -2 wrapping an inner code
        // -1.
        AtomicReference<String> give = new AtomicReference<>();
        AtomicReference<String> query = new AtomicReference<>();
        ActivitiesManager.giveGold("a1", 10, new OnGiveGoldListener() {
            @Override
            public void onSuccess() {
                give.set("ok");
            }

            @Override
            public void onFailed(int code, String msg) {
                give.set(code + ":" + msg);
            }
        });
        ActivitiesManager.queryGold("a1", "open1", new OnQueryGoldListener() {
            @Override
            public void onSuccess(GoldInfo info) {
                query.set("ok");
            }

            @Override
            public void onFailed(int code, String msg) {
                query.set(code + ":" + msg);
            }
        });
        await(() -> give.get() != null && query.get() != null);
        assertTrue(give.get(), give.get().startsWith("-2:[give gold failed] code=-1"));
        assertTrue(query.get(), query.get().startsWith("-2:[query gold failed] code=-1"));

        await(() -> ZeusStorageManager.getInstance().containsKey("kefu"));
        // The config map is fetched by reflection and edited in place, without going through the
        // network.
        Map<String, String> config = getField(DefaultConfig.getInstance(), "mDefaultConfigMap");
        // a1 sets both values. a2's aid has spaces around it and no everyDayMax.
        config.put("give_gold", "[{\"aid\":\"a1\",\"giveGoldNumEveryTime\":10,\"everyDayMax\":500},"
                + "{\"aid\":\" a2 \",\"giveGoldNumEveryTime\":20}]");
        // Clearing the parsed gold map, which restore puts back, makes the next lookup rebuild it
        // from the edited config.
        override(ActivitiesManager.class, "sGoldConfigMap", null);
        assertEquals(10, ActivitiesManager.getGiveGoldNum("a1"));
        assertEquals(500, ActivitiesManager.getEveryDayMax("a1"));
        // The padded " a2 " is found as a2, and its missing everyDayMax reads as 0.
        assertEquals(20, ActivitiesManager.getGiveGoldNum("a2"));
        assertEquals(0, ActivitiesManager.getEveryDayMax("a2"));
        // Unknown and empty aids both read as 0.
        assertEquals(0, ActivitiesManager.getGiveGoldNum("a3"));
        assertEquals(0, ActivitiesManager.getGiveGoldNum(""));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void giftBagAndGoldArgumentRules() {
        // Each of these failures arrives before getGiftBagList returns, since the list is checked
        // with no idle in between.
        List<String> codes = new ArrayList<>();
        GiftBagManager.getGiftBagList("", "s1", giftListener(codes));
        GiftBagManager.getGiftBagList("r1", null, giftListener(codes));
        GiftBagManager.getGiftBagList("r1", "s1", giftListener(codes)); // channel zeus_sample
        // This channel name passes the channel check, so the next failure comes from the login
        // check instead.
        override(DefaultParamsManager.class, "sChannelName", "opposerving");
        GiftBagManager.getGiftBagList("r1", "s1", giftListener(codes)); // not logged in
        assertEquals(Arrays.asList("-1:roleId is null.", "-1:serverId is null.", "-1:channel don't support.",
                "-1:[request gift bag list failed] is not login"), codes);

        List<String> gold = new ArrayList<>();
        // A zero amount and an empty type are both rejected with -2. idle runs anything posted
        // before the list is checked.
        ActivitiesManager.giveGold("a1", 0, new OnGiveGoldListener() {
            @Override
            public void onSuccess() {
                gold.add("ok");
            }

            @Override
            public void onFailed(int code, String msg) {
                gold.add(code + ":" + msg);
            }
        });
        ActivitiesManager.queryGold("a1", "", new OnQueryGoldListener() {
            @Override
            public void onSuccess(GoldInfo info) {
                gold.add("ok");
            }

            @Override
            public void onFailed(int code, String msg) {
                gold.add(code + ":" + msg);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("-2:[give gold failed] aid is null or num <= 0",
                "-2:[query gold failed] aid is null or type is null"), gold);

        // Two gifts with the same id but counts 1 and 9 are equal and hash alike, so count plays
        // no part in equality.
        GiftBagInfo a = new GiftBagInfo();
        a.setGiftId("g");
        a.setCount(1);
        GiftBagInfo b = new GiftBagInfo();
        b.setGiftId("g");
        b.setCount(9);
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
    }

    // ------------------------------------------------------------------ helpers

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A plain Activity driven through its lifecycle by setup(), used wherever a game activity is
     * needed.
     */
    private static Activity gameActivity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Maps a login outcome onto two references: the user on success, "code:msg" on failure.
     */
    private static OnLoginListener listener(AtomicReference<UserInfo> user, AtomicReference<String> failed) {
        return new OnLoginListener() {
            @Override
            public void onLoginSuccess(UserInfo info) {
                user.set(info);
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                failed.set(code + ":" + msg);
            }
        };
    }

    /** An online game with the is_phone_login switch: login opens ZeusPhoneLoginActivity and its dialog. */
    private Dialog openPhoneLogin() {
        // The default params map is edited in place to turn on the phone login switch.
        Map<String, String> params = getField(DefaultParamsManager.getDefaultParams(), "params");
        params.put("is_phone_login", "true");
        setOfflineGame(false);
        UserLoginManager.login(listener(mUser, mFailed));
        // A one-slot array lets the lambda keep the intent it finds.
        Intent[] started = new Intent[1];
        // Each poll takes the next started activity and keeps it only if it is the phone login
        // activity. Other starts are consumed and dropped.
        await(() -> {
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(ZeusPhoneLoginActivity.class.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        // Building the activity from the captured intent shows its dialog, which then becomes the
        // latest dialog.
        Robolectric.buildActivity(ZeusPhoneLoginActivity.class, started[0]).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The is_offline_game meta-data of the manifest ("false" = online game). */
    private static void setOfflineGame(boolean offline) {
        // Writes the meta-data straight into the shadow package manager's package info, creating
        // the Bundle the first time.
        android.content.pm.ApplicationInfo info = shadowOf(app().getPackageManager())
                .getInternalMutablePackageInfo(app().getPackageName()).applicationInfo;
        if (info.metaData == null) info.metaData = new android.os.Bundle();
        info.metaData.putString("is_offline_game", String.valueOf(offline));
    }

    private void enterCode(Dialog dialog, String code) {
        this.<TextView>view(dialog, "zeus_dialog_phone_login_code").setText(code);
        view(dialog, "zeus_dialog_phone_login_enter").performClick();
    }

    private static String freshPhone() {
        // 139 followed by the microsecond clock mod 10^8, zero padded to eight digits. For
        // example, 1234567 µs gives 13901234567, so calls at least a microsecond apart get
        // different numbers.
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
    }

    /**
     * Fetches gift bags and fails the test on any onFailed.
     */
    private List<GiftBagInfo> giftBags(String role, String server) {
        AtomicReference<List<GiftBagInfo>> out = new AtomicReference<>();
        List<String> failed = new ArrayList<>();
        GiftBagManager.getGiftBagList(role, server, new OnGiftBagListener() {
            @Override
            public void onSuccess(List<GiftBagInfo> list) {
                out.set(list);
            }

            @Override
            public void onFailed(int code, String msg) {
                failed.add(code + ":" + msg);
            }
        });
        // Waits for either callback, then asserts an empty failure list, so a failed fetch shows
        // its message.
        await(() -> out.get() != null || !failed.isEmpty());
        assertEquals(Collections.emptyList(), failed);
        return out.get();
    }

    /**
     * Reduces a channel login outcome to "ok" or the failure code as text.
     */
    private static com.zeus.user.impl.ifc.OnChannelLoginListener channelListener(AtomicReference<String> out) {
        return new com.zeus.user.impl.ifc.OnChannelLoginListener() {
            @Override
            public void onLoginSuccess(com.zeus.user.impl.ifc.entity.ChannelUserInfo info) {
                out.set("ok");
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                out.set(String.valueOf(code));
            }
        };
    }

    private static OnGiftBagListener giftListener(List<String> codes) {
        return new OnGiftBagListener() {
            @Override
            public void onSuccess(List<GiftBagInfo> list) {
                codes.add("ok");
            }

            @Override
            public void onFailed(int code, String msg) {
                codes.add(code + ":" + msg);
            }
        };
    }

    /**
     * Formats gifts as {id=count, ...} in list order. The separator is skipped while the builder
     * holds only the opening brace.
     */
    private static String counts(List<GiftBagInfo> gifts) {
        StringBuilder sb = new StringBuilder("{");
        for (GiftBagInfo g : gifts) sb.append(sb.length() > 1 ? ", " : "").append(g.getGiftId()).append('=').append(g.getCount());
        return sb.append('}').toString();
    }

    /**
     * Looks up a view by its resource name in the app package and fails with that name if the
     * dialog lacks it. The cast to T is unchecked.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T view(Dialog dialog, String id) {
        Application app = app();
        View v = dialog.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
        assertNotNull(id, v);
        return (T) v;
    }

    private String text(Dialog dialog, String id) {
        return this.<TextView>view(dialog, id).getText().toString();
    }

    /**
     * Depth-first search that checks the root first and returns the first view of the class, or
     * null if there is none.
     */
    private static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root)) return cls.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Newest item of a list, failing the test if the list is empty.
     */
    private static <T> T last(List<T> list) {
        assertFalse(list.isEmpty());
        return list.get(list.size() - 1);
    }

    /** Sets a static (Class) or instance field for this test and puts the old value back afterwards. */
    private void override(Object owner, String name, Object value) {
        // The old value is read before writing, so the undo puts back exactly what was there.
        Object old = getField(owner, name);
        setField(owner, name, value);
        mRestore.add(() -> setField(owner, name, old));
    }

    /**
     * Unlike override, nothing is undone. newlyLaunchedGame uses this to reset state at the start
     * of each test.
     */
    private static void setStatic(Class<?> cls, String name, Object value) {
        setField(cls, name, value);
    }

    @SuppressWarnings("unchecked")
    private static <T> T getField(Object owner, String name) {
        try {
            // A Class owner means a static field, which is read with a null target.
            return (T) field(owner, name).get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become assertion errors, so the test fails with the cause
            // attached.
            throw new AssertionError(e);
        }
    }

    private static void setField(Object owner, String name, Object value) {
        try {
            field(owner, name).set(owner instanceof Class ? null : owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object owner, String name) throws NoSuchFieldException {
        // getDeclaredField finds only fields declared on that exact class, not inherited ones.
        Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Registered as a service so the user center's switch notifications are recorded in order.
     */
    private static final class SwitchRecorder implements com.zeus.core.impl.base.IService, PersonalizedSwitchListener {
        private final List<Boolean> mValues;

        SwitchRecorder(List<Boolean> values) {
            mValues = values;
        }

        @Override
        public void init(android.content.Context context) {
        }

        @Override
        public void destroy() {
        }

        @Override
        public void personalizedSwitch(boolean open) {
            mValues.add(open);
        }
    }

    /**
     * Records each channel call by name with its arguments, and whether it ran on the main looper.
     */
    private static final class RecordingUserService extends DefaultUserService {
        final List<String> calls = new ArrayList<>();
        /**
         * Starts true and is ANDed with each call's thread check.
         */
        boolean onMain = true;
        ExtraPlayerInfo player;

        private void record(String call) {
            calls.add(call);
            onMain &= Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void login(com.zeus.user.impl.ifc.OnChannelLoginListener listener) {
            // a channel that never answers
        }

        @Override
        public void submitPlayerInfo(ExtraPlayerInfo info) {
            player = info;
            record("submitPlayerInfo");
        }

        @Override
        public void exit() {
            record("exit");
        }

        @Override
        public void gameForum() {
            record("gameForum");
        }

        @Override
        public void gameRecommend(OnGameRecommendCallback callback) {
            record("gameRecommend");
        }

        @Override
        public void reportGameState(int state) {
            record("reportGameState " + state);
        }

        @Override
        public void sendGameInfo(int pid, String rid) {
            record("sendGameInfo " + pid + " " + rid);
        }
    }
}

/*
 * Tests redeem codes through CdKeyManager, both through the dialog center with a game listener and
 * through the direct useCdKey call. Results are checked against the requests recorded by the test
 * server. Valid codes are made per test by writing a fresh code and its product id into the
 * server's redeem-code table by reflection, so runs never reuse one. Some inputs are
 * test-environment commands: some are handled locally and some are answered by the server, and
 * none of them reaches the game listener. tearDown resets the static switches those commands may
 * set. Answers are gathered in lists and each test waits until one appears.
 */
package com.zeus.cdkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.zeus.SdkTestBase;
import com.zeus.cdkey.api.OnUseCdKeyListener;
import com.zeus.cdkey.impl.core.CdKeyManager;
import com.zeus.cdkey.impl.core.ui.CdKeyDialog;
import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.common.auth.AuthManager;
import com.zeus.core.impl.common.collect.location.LocationHelper;
import com.zeus.core.impl.storage.SwitchManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Redeem codes and their format check. */
public class CdKeyJobsTest extends SdkTestBase {

    /**
     * Every answer the game listener gets, in order. The first test expects the success at index 0
     * and the cancel at index 1.
     */
    private final List<String> mAnswers = new ArrayList<>();

    /**
     * Clears static state that the command inputs may set, namely the city code, the open-all
     * switch and the auth flag, so the next test starts without it.
     */
    @After
    public void tearDown() throws Exception {
        LocationHelper.setCityCode(null);
        Field f = SwitchManager.class.getDeclaredField("sOpenAll");
        f.setAccessible(true);
        f.set(null, false);
        f = AuthManager.class.getDeclaredField("sAuth");
        f.setAccessible(true);
        f.set(null, false);
    }

    @Test
    public void redeemCenterGivesTheProductIdAndCancelGives1102() throws Exception {
        // The user id is kept to compare with the toast that the server's user-id answer produces.
        String userId = login().getUserId();
        Activity game = game();
        OnUseCdKeyListener listener = new OnUseCdKeyListener() {
            @Override
            public void onSuccess(String productId) {
                mAnswers.add("ok:" + productId);
            }

            @Override
            public void onFailed(int code, String message) {
                mAnswers.add(code + ":" + message);
            }
        };
        CdKeyManager.showCdKeyCenter(game, listener);
        // Passing null accepts any CdKeyDialog that is the latest dialog and is showing.
        Dialog d = awaitCenter(null);
        String gift = newCode("1001");
        submit(d, gift);
        await(() -> !mAnswers.isEmpty());
        assertEquals("ok:1001", mAnswers.get(0));
        assertFalse(d.isShowing());
        // The submitted text is sent unchanged as the "code" parameter.
        assertEquals(gift, last("use_redeem_code").params.get("code"));

        // a test command from the server (test environment): the center stays open, nothing reaches the game
        CdKeyManager.showCdKeyCenter(game, listener);
        // Passing the first dialog keeps the wait from ending on that old, dismissed dialog, which
        // may still be the latest one.
        Dialog d2 = awaitCenter(d);
        submit(d2, "OPENALLSWITCH");
        // Waits until the command's effect is stored in the cache. idleMain then runs posted UI
        // work before the dialog's state is checked.
        await(() -> ZeusCache.getInstance().getBoolean("core_open_all_switch"));
        idleMain();
        assertTrue(d2.isShowing());
        // The command produced no answer for the game: the list still holds only the first
        // success.
        assertEquals(1, mAnswers.size());
        // the server's user_id answer shows the user id
        submit(d2, "SHOWUSERID00");
        await(() -> userId.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(d2.isShowing());
        // The close button is the only way this test cancels, and it answers 1102 with its
        // message.
        d2.findViewById(id(d2, "zeus_dialog_cd_key_close")).performClick();
        assertEquals("1102:取消兑换", mAnswers.get(1));
        assertFalse(d2.isShowing());

        // the game's extra value reaches the server as it was given
        String extra = "{\"role\": 7}";
        // The direct call's success data is the product id, and the extra string is forwarded as
        // given.
        assertEquals("ok:1003", use(newCode("1003"), extra));
        assertEquals(extra, last("use_redeem_code").params.get("extra"));
    }

    @Test
    public void testEnvironmentCommandsStayLocal() {
        // The commands below are only handled in the test environment.
        assertTrue(ZeusSDK.getInstance().isTestEnv());
        int requests = SERVER.requests("use_redeem_code").size();
        // Lowercase commands are answered locally through onFailed with -1. The final count check
        // proves none of them was sent.
        assertEquals("-1", use("open_all"));
        assertTrue(ZeusCache.getInstance().getBoolean("core_open_all_switch"));
        assertEquals("-1", use("Test_area_5678"));
        idleMain();
        assertEquals("修改成功：5678", ShadowToast.getTextOfLatestToast());
        // This test never logs in, so "user_id" shows no new toast and the latest toast is still
        // the area one.
        assertEquals("-1", use("user_id"));
        idleMain();
        assertEquals("no user id without a login", "修改成功：5678", ShadowToast.getTextOfLatestToast());
        assertEquals(requests, SERVER.requests("use_redeem_code").size());
    }

    @Test
    public void formatCheckRejectsWithoutAskingTheServer() throws Exception {
        int requests = SERVER.requests("use_redeem_code").size();
        // The empty code, lengths 4, 6 and 11, and a lowercase "c" followed by 7 digits are all
        // refused locally. A lowercase c therefore does not count as the "C" prefix.
        for (String bad : new String[]{"", "ABCD", "ABCDEF", "ABCDEFGHIJK", "c1234567"}) {
            assertEquals(bad, "1104", use(bad));
        }
        assertEquals(requests, SERVER.requests("use_redeem_code").size());
        // length 5, length >= 12, or starting with "C" go to the server
        for (String ok : new String[]{"AB3DE", "ABCDEFGHIJKL", "C12"}) {
            assertEquals(ok, "1104", use(ok));                 // unknown codes: the server refuses
        }
        // Exactly the three well-formed codes were sent.
        assertEquals(requests + 3, SERVER.requests("use_redeem_code").size());
        String gift = newCode("1002");
        assertEquals("ok:1002", use(gift));
        // A second use of a code that already succeeded is refused with the same code as a bad
        // format.
        assertEquals("used twice", "1104", use(gift));
    }

    // ---------------------------------------------------------------- helpers

    /** A fresh redeem code (12 characters, the SDK's format) known to the stand-in for this product id. */
    private static String newCode(String productId) throws Exception {
        // "ZT" plus the nanoTime digits, padded with ten zeros and cut to 12 characters. For
        // example, 123456789012345 gives "ZT1234567890". The padding keeps the result at 12
        // characters even when nanoTime has few digits, and 12 characters pass the local length
        // check.
        String code = ("ZT" + System.nanoTime() + "0000000000").substring(0, 12);
        // Reaches the server's private JSON data by reflection and adds the code under
        // "redeemCodes" with its product id, so the server accepts it once.
        Field f = com.zeus.stub.server.BackendServer.class.getDeclaredField("data");
        f.setAccessible(true);
        ((com.alibaba.fastjson.JSONObject) f.get(SERVER)).getJSONObject("redeemCodes").put(code, productId);
        return code;
    }

    private String use(String code) {
        return use(code, null);
    }

    /**
     * Returns "ok:" plus the success data, or the bare failure code as text. Only the first answer
     * is returned.
     */
    private String use(String code, String extra) {
        List<String> out = new ArrayList<>();
        CdKeyManager.useCdKey(code, extra, new RequestCallback() {
            @Override
            public void onSuccess(String data) {
                out.add("ok:" + data);
            }

            @Override
            public void onFailed(int code, String msg) {
                out.add(String.valueOf(code));
            }
        });
        await(() -> !out.isEmpty());
        return out.get(0);
    }

    /**
     * Builds a resumed plain Activity and passes it to the platform through onCreate and onResume
     * before the center is shown on it.
     */
    private static Activity game() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZeusPlatform.getInstance().onCreate(activity);
        ZeusPlatform.getInstance().onResume();
        return activity;
    }

    private static Dialog awaitCenter(Dialog previous) {
        // All three conditions are read on each poll, so the wait ends only when a new CdKeyDialog
        // is both the latest dialog and showing.
        await(() -> ShadowDialog.getLatestDialog() instanceof CdKeyDialog && ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void submit(Dialog d, String code) {
        ((EditText) d.findViewById(id(d, "zeus_dialog_cd_key_input"))).setText(code);
        View commit = d.findViewById(id(d, "zeus_dialog_cd_key_commit"));
        assertNotNull(commit);
        commit.performClick();
    }

    /**
     * Resolves a view id by name from the dialog's own context and package.
     */
    private static int id(Dialog d, String name) {
        return d.getContext().getResources().getIdentifier(name, "id", d.getContext().getPackageName());
    }

    /**
     * The newest request recorded under the key. An empty list fails the assertion instead of
     * throwing on get(-1).
     */
    private static com.zeus.stub.server.BackendServer.Received last(String key) {
        List<com.zeus.stub.server.BackendServer.Received> list = SERVER.requests(key);
        assertFalse(list.isEmpty());
        return list.get(list.size() - 1);
    }

    /**
     * Runs the main looper's pending tasks, such as toasts and dialog changes posted from
     * callbacks.
     */
    private static void idleMain() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}

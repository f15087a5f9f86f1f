/*
 * Runs the cash-out job end to end against the test backend, both through CashOutManager's static
 * calls and through the cash-out center dialogs. Before each test, reflection resets three private
 * static fields and then logs in. This keeps a rate-limit timestamp, an in-flight flag or cached
 * history left by an earlier test from changing the result. Helpers turn each listener callback
 * into a plain return value by storing it in an AtomicReference and awaiting it. Request contents
 * are checked by parsing the last body the server recorded under "zeus_cash_out". The UI test
 * walks main page, amount grid, payee form and loading dialog, then checks the state events, the
 * ad hooks and the day's counter.
 */
package com.zeus.cash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zeus.SdkTestBase;
import com.zeus.cash.api.OnCashOutListener;
import com.zeus.cash.api.OnCashOutStateListener;
import com.zeus.cash.api.OnQueryCashOutHistoryListener;
import com.zeus.cash.api.OnQueryCashOutOrderListener;
import com.zeus.cash.api.entity.CashOutInfo;
import com.zeus.cash.api.entity.CashOutItemInfo;
import com.zeus.cash.api.entity.CashOutOrderInfo;
import com.zeus.cash.impl.core.CashOutManager;
import com.zeus.cash.impl.core.ui.CashOutShowUIManager;
import com.zeus.cash.impl.ifc.ICashOutUIAdListener;
import com.zeus.core.impl.base.activity.ZeusDialogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Every test here depends on a logged-in user and on CashOutManager's static state, which lives
 * for the whole JVM and so is shared between tests.
 */
public class CashOutJobsTest extends SdkTestBase {

    @Before
    public void setUp() throws Exception {
        // a fresh app process: no cash-out in flight, none just asked for, no history cached
        setStatic("sCashOutReqTime", 0L);
        // Reset so a test that timed out with a request in flight does not block the next test's
        // first call.
        setStatic("cashOuting", false);
        setStatic("sCashOutOrderInfoList", null);
        // Logs in only after the reset, so any work the login does starts from the cleared fields.
        login();
    }

    @After
    public void tearDown() {
        // The ad listener is static. Clearing it stops the listener from cashOutCenterJob, which
        // adds and removes views in a captured container, from running in later tests.
        CashOutShowUIManager.setICashOutUIAdListener(null);
    }

    /**
     * Writes a private static field of CashOutManager by name, passing null as the target because
     * the field is static. If a field is renamed, getDeclaredField throws and setUp fails at once
     * instead of the test running against stale state.
     */
    private static void setStatic(String name, Object value) throws Exception {
        Field f = CashOutManager.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Returns "T" plus the first 20 hex digits of a random UUID with its dashes removed, 21
     * characters in all. Each call gives a new id, so orders from other tests never collide, and
     * this shape passes the order-id check that "T-1" and "bad-id" fail.
     */
    private static String newOrderId() {
        return "T" + java.util.UUID.randomUUID().toString().replace("-", "").substring(0, 20);
    }

    /**
     * Builds a request with all five fields set. Cash is in fen, so 30 is shown as "0.3 元" and 500
     * as "¥ 5.00".
     */
    private static CashOutInfo info(String account, String name, String orderId, int cash, String reason) {
        CashOutInfo info = new CashOutInfo();
        info.setAccount(account);
        info.setRealName(name);
        info.setOrderId(orderId);
        info.setCash(cash);
        info.setReason(reason);
        return info;
    }

    /**
     * A request every check accepts: a well-formed account and name, a fresh order id, 30 fen and
     * a non-empty reason. Tests change one field of it to provoke one refusal.
     */
    private static CashOutInfo goodInfo() {
        return info("user_1@example.com", "李四", newOrderId(), 30, "sample-0.3");
    }

    /** Cash-out; "ok" on success, else "code msg". */
    private static String cashOut(CashOutInfo info) {
        // The callback may arrive on another thread, so the result goes into an AtomicReference.
        // Both branches store a non-null string, so the await below ends on success and on failure
        // alike.
        final AtomicReference<String> result = new AtomicReference<>();
        CashOutManager.cashOut(info, new OnCashOutListener() {
            @Override
            public void onSuccess(CashOutInfo cashOutInfo) {
                result.set("ok");
            }

            @Override
            public void onFailed(int code, String msg, CashOutInfo cashOutInfo) {
                result.set(code + " " + msg);
            }
        });
        // Blocks until either callback has fired. If neither fires, the test hangs here instead of
        // failing an assertion.
        await(() -> result.get() != null);
        return result.get();
    }

    /**
     * Returns the CashOutOrderInfo on success or the boxed Integer error code on failure. Callers
     * can therefore compare the result directly with an int through assertEquals, which boxes it
     * to an equal Integer.
     */
    private static Object queryOrder(String orderId) {
        final AtomicReference<Object> result = new AtomicReference<>();
        CashOutManager.queryCashOutOrderResult(orderId, new OnQueryCashOutOrderListener() {
            @Override
            public void onSuccess(CashOutOrderInfo info) {
                result.set(info);
            }

            @Override
            public void onFailed(int code, String msg, String id) {
                result.set(code);
            }
        });
        await(() -> result.get() != null);
        return result.get();
    }

    /**
     * Parses the newest body the server recorded for the cash-out request. Call it only after a
     * request has been sent: with an empty list, get(-1) throws.
     */
    private static JSONObject lastCashOutSent() {
        List<String> list = SERVER.received("zeus_cash_out");
        return JSON.parseObject(list.get(list.size() - 1));
    }

    /**
     * Checks how CashOutInfo fields map onto the request (orderId to cpBizNo, cash to amount,
     * account to payeeAccount, name to payeeName, plus a non-empty sign). It then checks that the
     * history list and the order query both see the new order.
     */
    @Test
    public void cashOutByApiJob() {
        CashOutInfo info = goodInfo();
        assertEquals("ok", cashOut(info));
        JSONObject sent = lastCashOutSent();
        assertEquals(info.getOrderId(), sent.getString("cpBizNo"));
        assertEquals(30, sent.getIntValue("amount"));
        assertEquals("user_1@example.com", sent.getString("payeeAccount"));
        assertEquals("李四", sent.getString("payeeName"));
        assertFalse(sent.getString("sign").isEmpty());
        // A successful cash-out counts once toward the day's total.
        assertEquals(1, CashOutManager.getCashOutTimes());

        final AtomicReference<List<CashOutOrderInfo>> history = new AtomicReference<>();
        CashOutManager.queryCashOutHistoryList(new OnQueryCashOutHistoryListener() {
            @Override
            public void onSuccess(List<CashOutOrderInfo> list) {
                history.set(list);
            }

            @Override
            public void onFailed(int code, String msg) {
                // A failure stores an empty list so the await ends and the search below fails with
                // "[]" printed, instead of hanging.
                history.set(new ArrayList<>());
            }
        });
        await(() -> history.get() != null);
        boolean found = false;
        // The OR keeps any earlier match. An entry counts only if both its order id and its 30 fen
        // match, and the message prints the whole list on failure.
        for (CashOutOrderInfo o : history.get()) found |= o.getOrderId().equals(info.getOrderId()) && o.getCash() == 30;
        assertTrue(String.valueOf(history.get()), found);

        Object order = queryOrder(info.getOrderId());
        assertTrue(String.valueOf(order), order instanceof CashOutOrderInfo);
        assertEquals(30, ((CashOutOrderInfo) order).getCash());
        // A well-formed id the server has never seen gives 13005. A malformed id gives 13002, the
        // same code cashOut gives for a bad order id.
        assertEquals(13005, queryOrder(newOrderId()));
        assertEquals(13002, queryOrder("bad-id"));
    }

    @Test
    public void cashOutChecksAndDailyLimit() throws Exception {
        // Each row is the expected code, the field to change and its bad value. For example,
        // {"13003", "cash", "9"} sets cash to 9 fen and expects 13003, while 10 fen is accepted
        // further down, so 10 fen is the smallest amount shown to pass.
        String[][] bad = {
                {"13001", "account", "user 1"}, {"13001", "name", "Li Si"}, {"13001", "reason", ""},
                {"13002", "order", "T-1"}, {"13003", "cash", "9"}};
        for (String[] b : bad) {
            CashOutInfo i = goodInfo();
            if (b[1].equals("account")) i.setAccount(b[2]);
            if (b[1].equals("name")) i.setRealName(b[2]);
            if (b[1].equals("reason")) i.setReason(b[2]);
            if (b[1].equals("order")) i.setOrderId(b[2]);
            if (b[1].equals("cash")) i.setCash(Integer.parseInt(b[2]));
            String r = cashOut(i);
            // Matching the code plus a space keeps a code such as 13001 from passing as a prefix
            // of a longer one.
            assertTrue(b[1] + " -> " + r, r.startsWith(b[0] + " "));
        }
        // A null request is refused with the same code as a bad account, name or reason.
        assertTrue(cashOut(null).startsWith("13001 "));
        // Baseline of bodies the server has recorded, so the final check can count only what this
        // part of the test sends.
        int sent = SERVER.received("zeus_cash_out").size();
        // None of the refused calls counted toward the day's total.
        assertEquals(0, CashOutManager.getCashOutTimes());

        // the fifth of the day goes through (10 fen is enough), a call within 10 s is refused
        CashOutManager.saveCashOutTimes(4);
        CashOutInfo fifth = goodInfo();
        fifth.setCash(10);
        assertEquals("ok", cashOut(fifth));
        assertTrue(cashOut(goodInfo()).startsWith("13004 "));
        // 10 s later the sixth is refused by the daily limit and never reaches the server
        Field reqTime = CashOutManager.class.getDeclaredField("sCashOutReqTime");
        reqTime.setAccessible(true);
        // Moves the stored request time back 10001 ms. The last request now looks just over 10 s
        // old (now minus (t minus 10001) is at least 10001 ms), so the interval check passes and
        // only the daily limit is left to refuse the call.
        setStatic("sCashOutReqTime", reqTime.getLong(null) - 10001);
        assertTrue(cashOut(goodInfo()).startsWith("13005 "));
        // The refused sixth call did not count: the total stays at 5.
        assertEquals(5, CashOutManager.getCashOutTimes());
        // Exactly one request reached the server: the successful fifth. Both the 13004 and 13005
        // refusals were decided locally.
        assertEquals(sent + 1, SERVER.received("zeus_cash_out").size());
    }

    /**
     * Looks a view up by its resource name at runtime through getIdentifier, so the test needs no
     * generated R class. A name that does not resolve fails with that name as the assertion
     * message.
     */
    private static View view(Dialog d, String id) {
        Application app = RuntimeEnvironment.getApplication();
        View v = d.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
        assertNotNull(id, v);
        return v;
    }

    @Test
    public void cashOutCenterJob() {
        final List<String> ad = new ArrayList<>();
        final AtomicReference<FrameLayout> adContainer = new AtomicReference<>();
        // Records each ad call. showAd adds a child view and keeps the container so that closeAd
        // has something to empty.
        CashOutShowUIManager.setICashOutUIAdListener(new ICashOutUIAdListener() {
            @Override
            public void showAd(Activity activity, FrameLayout container, String eventType) {
                ad.add("show " + eventType + " " + (activity != null));
                container.addView(new View(container.getContext()));
                adContainer.set(container);
            }

            @Override
            public void closeAd() {
                ad.add("close");
                adContainer.get().removeAllViews();
            }
        });
        final List<String> states = new ArrayList<>();
        CashOutShowUIManager.addOnCashOutStateListener(new OnCashOutStateListener() {
            @Override
            public void onCashOutRequestStart(CashOutItemInfo item, String orderId) {
                states.add("start " + item.getCash() + " " + orderId);
            }

            @Override
            public void onCashOutSuccess(CashOutItemInfo item, String orderId) {
                states.add("success " + item.getCash() + " " + orderId);
            }

            @Override
            public void onCashOutFailed(int code, String msg, CashOutItemInfo item, String orderId) {
                states.add("failed " + code + " " + orderId);
            }
        });
        // One cash-out is already used today. The grid should say 4 remain, and after this test's
        // success the counter should read 2.
        CashOutManager.saveCashOutTimes(1);

        // Items are given unsorted, with cash in fen and an enabled flag. Sorted by cash they
        // become 30, 50 (disabled), 100, 1000 in cells 0 to 3, so cell 2 shows "1.0 元" and cell 4
        // is left unused.
        ArrayList<CashOutItemInfo> items = new ArrayList<>();
        items.add(new CashOutItemInfo(1000, true));
        items.add(new CashOutItemInfo(100, true));
        items.add(new CashOutItemInfo(50, false));
        items.add(new CashOutItemInfo(30, true));
        // The balance of 500 fen is shown as "¥ 5.00". The UI is not shown directly: an intent
        // starts ZeusDialogActivity, which the test must build itself from that intent.
        CashOutShowUIManager.showCashOutUI(500, items);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ZeusDialogActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(ZeusDialogActivity.TYPE_CASH_OUT, intent.getIntExtra("DIALOG_TYPE", 0));
        // Runs the activity through create, start and resume. Idling the main looper then runs any
        // posted work so the main dialog is showing before it is read.
        ActivityController<ZeusDialogActivity> controller = Robolectric.buildActivity(ZeusDialogActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog main = ShadowDialog.getLatestDialog();
        assertTrue(main.isShowing());
        assertEquals("¥ 5.00", ((TextView) view(main, "zeus_dialog_cash_main_amount")).getText().toString());
        // The main page asks for exactly one ad, with event type "earningPage1" and a non-null
        // activity.
        assertEquals("[show earningPage1 true]", ad.toString());
        view(main, "zeus_dialog_cash_main_apply").performClick();

        // the grid: sorted by cash, the disabled item greyed, unused cells hidden; 5 - 1 left today
        Dialog apply = ShadowDialog.getLatestDialog();
        assertTrue(apply != main && apply.isShowing());
        assertEquals("0.3 元", ((TextView) view(apply, "zeus_dialog_cash_apply_type_0")).getText().toString());
        assertFalse(view(apply, "zeus_dialog_cash_apply_type_1").isEnabled());
        assertEquals("1.0 元", ((TextView) view(apply, "zeus_dialog_cash_apply_type_2")).getText().toString());
        assertEquals(View.GONE, view(apply, "zeus_dialog_cash_apply_type_4").getVisibility());
        assertTrue(((TextView) view(apply, "zeus_dialog_cash_apply_count_tips")).getText().toString().contains("4"));
        assertTrue(view(apply, "zeus_dialog_cash_apply_btn").isEnabled());
        // Selects cell 2, the 100-fen item, which is why the request below carries amount 100.
        view(apply, "zeus_dialog_cash_apply_type_2").performClick();
        // the withdrawal agreement must be accepted first
        view(apply, "zeus_dialog_cash_apply_btn").performClick();
        // Without the agreement accepted, the click opens no new dialog. Idling the looper lets
        // the posted toast appear.
        assertTrue(ShadowDialog.getLatestDialog() == apply);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请先阅读并同意提现协议", ShadowToast.getTextOfLatestToast());
        // Accepting the agreement and clicking again moves on to the payee form.
        view(apply, "zeus_dialog_cash_apply_agreement").performClick();
        view(apply, "zeus_dialog_cash_apply_btn").performClick();

        Dialog infoDialog = ShadowDialog.getLatestDialog();
        assertTrue(infoDialog != apply && infoDialog.isShowing());
        ((EditText) view(infoDialog, "zeus_dialog_cash_apply_info_name")).setText("李四");
        ((EditText) view(infoDialog, "zeus_dialog_cash_apply_info_account")).setText("user_2@example.com");
        // Submitting the payee form shows a loading dialog while the request is under way.
        view(infoDialog, "zeus_dialog_cash_apply_info_btn").performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading != infoDialog && loading.isShowing());
        assertNotNull(view(loading, "zeus_dialog_cash_loading_img"));

        // Waits for both the start and success events, which arrive asynchronously after the
        // request completes.
        await(() -> states.size() >= 2);
        // The order id is generated inside the SDK, so the test reads it from the request body to
        // match it against the events.
        String orderId = lastCashOutSent().getString("cpBizNo");
        assertEquals(100, lastCashOutSent().getIntValue("amount"));
        assertEquals("[start 100 " + orderId + ", success 100 " + orderId + "]", states.toString());
        // On success every dialog is dismissed, the host activity finishes and the ad is closed
        // exactly once.
        assertFalse(main.isShowing() || apply.isShowing() || loading.isShowing());
        assertTrue(controller.get().isFinishing());
        assertEquals("[show earningPage1 true, close]", ad.toString());
        assertEquals(2, CashOutManager.getCashOutTimes());
    }
}

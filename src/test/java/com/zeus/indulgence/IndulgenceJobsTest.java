/*
 * Robolectric tests of the anti-addiction rules in IndulgenceManager, covering time windows, the
 * pay gate, the exit dialog and play-time counting, for uncertified, minor and adult players.
 * Tests move the local clock with outsideTheWindows(), certify a player on the backend through
 * certify(), then call the SDK and read the IndulgenceInfo carried by the dialog intent of type
 * 103, or check that no such dialog appears. RealNameSupport helpers open dialogs, press their
 * views and list the online reports SERVER got for a pi. tearDown restores the default time zone
 * and clears the game-exit and play-time listeners, because both outlive the test in static state.
 */
package com.zeus.indulgence;

import static com.zeus.realname.RealNameSupport.awaitDialog;
import static com.zeus.realname.RealNameSupport.backToGame;
import static com.zeus.realname.RealNameSupport.gameActivity;
import static com.zeus.realname.RealNameSupport.idBornOn;
import static com.zeus.realname.RealNameSupport.noDialogWithin;
import static com.zeus.realname.RealNameSupport.open;
import static com.zeus.realname.RealNameSupport.reportsOf;
import static com.zeus.realname.RealNameSupport.string;
import static com.zeus.realname.RealNameSupport.submit;
import static com.zeus.realname.RealNameSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zeus.SdkTestBase;
import com.zeus.core.impl.base.activity.ZeusDialogActivity;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.common.application.ApplicationHelper;
import com.zeus.core.impl.utils.DateUtils;
import com.zeus.indulgence.impl.core.IndulgenceInfo;
import com.zeus.indulgence.impl.core.IndulgenceManager;
import com.zeus.pay.api.OnPayListener;
import com.zeus.pay.api.entity.PayOrderInfo;
import com.zeus.pay.api.entity.PayParams;
import com.zeus.pay.impl.core.PayManager;
import com.zeus.realname.RealNameSupport;
import com.zeus.realname.impl.core.RealNameCertificationManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

public class IndulgenceJobsTest extends SdkTestBase {
    /**
     * The time zone at construction is kept so tearDown can undo outsideTheWindows.
     */
    private final TimeZone mZone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(mZone);
        ApplicationHelper.setOnGameExitListener(null);
        IndulgenceManager.setOnIndulgenceTimeListener(null);
    }

    /** Moves the local clock (time zone) to between 09:00 and 11:00: outside every default window (20:00-21:00). */
    private static void outsideTheWindows() {
        // The current minute of the UTC day, from 0 to 1439.
        long utcMinute = System.currentTimeMillis() / 60000 % 1440;
        // The offset is the one that makes local time 10:00; for example at 14:30 UTC, utcMinute
        // is 870, and floorMod(600 - 870, 1440) gives 1170.
        long offset = Math.floorMod(10 * 60 - utcMinute, 1440);
        if (offset > 720) {
            // Offsets over twelve hours are folded into the negative range, so 1170 becomes -270,
            // which gives the zone GMT-04:30.
            offset -= 1440;
        }
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    /** Certifies on the backend as the SDK's dialog does; returns the pi the SDK stored. */
    private static String certify(String name, LocalDate birthday, int expectedAge) {
        // A one-element array lets the anonymous callback hand the result back to the polling test
        // thread.
        Integer[] age = {null};
        RealNameCertificationManager.realNameCertification(name, idBornOn(birthday), new Callback<Integer>() {
            @Override
            public void onSuccess(Integer a) {
                age[0] = a;
            }

            @Override
            public void onFailed(int code, String msg) {
                // A failure is stored as a negative number below -1000, so it can never match a
                // real age and the failing code shows up in the assertion message.
                age[0] = -1000 - code;
            }
        });
        await(() -> age[0] != null);
        assertEquals(expectedAge, (int) age[0]);
        // The pi is read from ZeusCache, where the SDK keeps it after a successful certification.
        return ZeusCache.getInstance().getString(RealNameCertificationManager.REAL_NAME_CERTIFICATION_PI);
    }

    private static IndulgenceInfo info(Intent intent) {
        return intent.getParcelableExtra("INDULGENCE_INFO");
    }

    @Test
    public void uncertifiedPlayerOutsideTheWindowsIsBlockedAndSentToCertification() {
        outsideTheWindows();
        gameActivity();
        IndulgenceManager.gameOnlineReport();
        // The dialog of type 103 blocks the game here, and it carries the uncertified player's
        // text.
        Intent block = awaitDialog(103);
        assertTrue(info(block).isExitGame());
        assertEquals(string("zeus_indulgence_time_section_content_not_certification"), info(block).getContent());

        Dialog dialog = open(block);
        TextView next = view(dialog, "zeus_dialog_indulgence_next");
        assertEquals(string("zeus_indulgence_to_real_name"), next.getText().toString());
        next.performClick();
        // Pressing the next button opens the certification dialog as a dialog of type 104.
        Dialog certification = open(awaitDialog(104));
        submit(certification, "孙七", idBornOn(LocalDate.now().minusYears(16)));
        await(() -> !certification.isShowing());
        // Coming back to the game makes the SDK check again, which produces the second dialog
        // awaited below.
        backToGame();

        // now a certified minor: still outside the windows, blocked with the minor's text and not reported online
        Intent again = awaitDialog(103);
        assertEquals(16, RealNameCertificationManager.getPlayerAge());
        assertEquals(string("zeus_indulgence_time_section_content_certification"), info(again).getContent());
        assertFalse(info(again).isShowCertification());
        String pi = ZeusCache.getInstance().getString(RealNameCertificationManager.REAL_NAME_CERTIFICATION_PI);
        // A minor blocked outside the windows sends no online report under their pi.
        assertTrue(reportsOf(SERVER, pi).isEmpty());
    }

    @Test
    public void timeWindowsHoldUntilTheEighteenthBirthday() {
        outsideTheWindows();
        gameActivity();
        LocalDate today = LocalDate.now();
        // Born eighteen years ago plus one day, the player is still 17 today and so is still held
        // by the time windows.
        String minorPi = certify("周八", today.minusYears(18).plusDays(1), 17);
        IndulgenceManager.gameOnlineReport();
        assertEquals(string("zeus_indulgence_time_section_content_certification"), info(awaitDialog(103)).getContent());
        assertTrue(reportsOf(SERVER, minorPi).isEmpty());

        // Born exactly eighteen years ago today, the player is 18 and is no longer held by the
        // windows.
        String adultPi = certify("吴九", today.minusYears(18), 18);
        RealNameSupport.setOnline(false);
        IndulgenceManager.gameOnlineReport();
        await(() -> reportsOf(SERVER, adultPi).size() == 1);
        // An adult's online call reaches the server once, with bt equal to 1.
        assertEquals(1, reportsOf(SERVER, adultPi).get(0).getIntValue("bt"));
        assertTrue(noDialogWithin(103, 1500));
    }

    @Test
    public void payGateRefusesMinorsAndUncertifiedPlayers() {
        // An uncertified player cannot pay, and the refusal also shows a dialog of type 103 that
        // offers certification without ending the game.
        assertFalse(IndulgenceManager.canPay(6f));
        IndulgenceInfo uncertified = info(awaitDialog(103));
        assertEquals(string("zeus_indulgence_pay_content_not_certification"), uncertified.getContent());
        assertFalse(uncertified.isExitGame());
        assertTrue(uncertified.isShowCertification());

        LocalDate today = LocalDate.now();
        certify("郑十", today.minusYears(18).plusDays(1), 17);
        int[] code = {0};
        PayParams params = new PayParams();
        params.setProductId("1");
        params.setProductName("金币");
        params.setProductDesc("六元金币");
        params.setPrice(6);
        PayManager.getInstance().pay(params, new OnPayListener() {
            @Override
            public void onPaySuccess(PayOrderInfo payOrderInfo) {
                code[0] = 1;
            }

            @Override
            public void onPayFailed(int c, String msg) {
                code[0] = c;
            }
        });
        await(() -> code[0] != 0);
        // The 17-year-old's payment fails with code 12003, and the dialog text has "18" filled
        // into its format.
        assertEquals(12003, code[0]);
        assertEquals(String.format(string("zeus_indulgence_pay_content_juveniles"), "18"), info(awaitDialog(103)).getContent());

        certify("冯一", today.minusYears(18), 18);
        assertTrue(IndulgenceManager.canPay(6f));
        // Once the adult is certified, canPay passes and no new dialog of type 103 appears within
        // 1.5 s.
        assertTrue(noDialogWithin(103, 1500));
    }

    @Test
    public void exitDialogEndsTheGame() {
        boolean[] exited = {false};
        ApplicationHelper.setOnGameExitListener(() -> exited[0] = true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZeusDialogActivity.class)
                .putExtra("DIALOG_TYPE", 107);
        ActivityController<ZeusDialogActivity> controller = Robolectric.buildActivity(ZeusDialogActivity.class, intent).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        view(dialog, "zeus_dialog_indulgence_exit_game").performClick();
        assertTrue(controller.get().isFinishing());
        // The exit listener has not run yet right after the click; it runs only once the main
        // looper is moved on.
        assertFalse(exited[0]);
        // 500 ms later the game exits (the clock must stop here: the SDK ends the process after an exit)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(exited[0]);
    }

    @Test
    public void foregroundPlayTimeIsCountedPerDayAndIdAndHandedToTheGame() throws Exception {
        // A 30-year-old's ID is saved, so the counting below happens for a certified adult.
        String id = idBornOn(LocalDate.now().minusYears(30));
        RealNameCertificationManager.saveIdCard(id);
        List<Long> ticks = new CopyOnWriteArrayList<>();
        IndulgenceManager.setOnIndulgenceTimeListener(ticks::add);
        gameActivity();
        // the count restarts in the foreground (as at boot): a tick at once, then every 30 s
        Method start = IndulgenceManager.class.getDeclaredMethod("startPlayTimeTimer");
        start.setAccessible(true);
        // The private timer start is called through reflection to restart counting while the
        // activity is in the foreground.
        start.invoke(null);
        // Daily totals are keyed by this prefix plus the date; the per-player total adds the ID to
        // that key.
        String day = "Indulgence_Play_Time_" + DateUtils.getDateStringOfYearMonthDay(System.currentTimeMillis());
        long end = System.currentTimeMillis() + 40000;
        // Polls every 200 ms until the player's total reaches 25000 and fails if 40 s of wall time
        // pass first.
        while (ZeusCache.getInstance().getLong(day + id) < 25000) {
            assertTrue("no play time counted", System.currentTimeMillis() < end);
            RealNameSupport.sleep(200);
        }
        assertTrue(ZeusCache.getInstance().getLong(day + id) < 40000);
        // The key without the ID stays near zero, which shows the time is counted under the
        // player's ID.
        assertTrue(ZeusCache.getInstance().getLong(day) < 1000);
        // the game got each saved total, growing from tick to tick
        await(() -> ticks.size() >= 2 && ticks.get(ticks.size() - 1) == ZeusCache.getInstance().getLong(day + id));
        assertTrue(ticks.get(0) < ticks.get(ticks.size() - 1));
    }
}

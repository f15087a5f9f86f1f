/*
 * Exercises real-name certification end to end: a game-style call through UserManager opens the
 * certification dialog, the RealNameSupport helpers type a name and ID and press enter, and the
 * tests check which entries reach the backend's verify endpoint. They also check what the listener
 * receives and what RealNameCertificationManager and ZeusCache keep afterwards. Local checks on
 * the name and ID fields must reject bad input before any request goes out. The last test calls
 * the manager directly and follows the online and offline reports sent for the stored pi.
 */
package com.zeus.realname;

import static com.zeus.realname.RealNameSupport.awaitDialog;
import static com.zeus.realname.RealNameSupport.idBornOn;
import static com.zeus.realname.RealNameSupport.open;
import static com.zeus.realname.RealNameSupport.reportsOf;
import static com.zeus.realname.RealNameSupport.submit;
import static com.zeus.realname.RealNameSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.zeus.SdkTestBase;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.realname.api.OnRealNameCertificationListener;
import com.zeus.realname.impl.core.RealNameCertificationManager;
import com.zeus.realname.impl.core.State;
import com.zeus.user.impl.core.UserManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

public class RealNameJobsTest extends SdkTestBase {
    /**
     * Backend endpoint whose recorded requests count the verify calls; comparing counts before and
     * after a submit shows whether one was sent.
     */
    private static final String VERIFY = "zeus_real_name_certification_verify3";

    /**
     * Last listener result: Integer.MIN_VALUE means no answer yet, and ages are 0 or more. A
     * failure code 3 is stored as -1003, so the three kinds never collide.
     */
    private final int[] mResult = {Integer.MIN_VALUE};

    /** UserManager.realNameCertification as a game calls it; the listener keeps the age (or -1000 - code). */
    private Dialog startCertification() {
        UserManager.getInstance().realNameCertification(new OnRealNameCertificationListener() {
            @Override
            public void onCertificationSuccess(int age) {
                mResult[0] = age;
            }

            @Override
            public void onCertificationFailed(int code) {
                mResult[0] = -1000 - code;
            }
        });
        // Waits for ZeusDialogActivity of type 104 to be started and returns the dialog it shows.
        return open(awaitDialog(104));
    }

    private int verifyCount() {
        return SERVER.requests(VERIFY).size();
    }

    @Test
    public void certificationDialogVerifiesOnTheBackendAndStoresAgeAndPi() {
        // SERVER keeps requests from earlier tests, so the query count is taken first; opening the
        // dialog must add exactly one.
        int queries = SERVER.requests("zeus_real_name_certification_query").size();
        Dialog dialog = startCertification();
        assertEquals("asked the backend first", queries + 1, SERVER.requests("zeus_real_name_certification_query").size());

        int verified = verifyCount();
        String id = idBornOn(LocalDate.now().minusYears(30));
        // Replaces the last character with '1', or with '2' when it already is '1', so the
        // checksum is always wrong; the dialog must reject it with a toast and no verify request.
        submit(dialog, "李四", id.substring(0, 17) + (id.charAt(17) == '1' ? '2' : '1'));
        // Runs pending main-looper work so the toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("a wrong checksum stays in the dialog", dialog.isShowing());
        assertEquals(verified, verifyCount());
        assertEquals("您的身份信息校验不通过，请重新填写", ShadowToast.getTextOfLatestToast());

        submit(dialog, "李四", id);
        // Polls until the listener has written a result.
        await(() -> mResult[0] != Integer.MIN_VALUE);
        assertEquals(30, mResult[0]);
        assertFalse(dialog.isShowing());
        assertEquals(verified + 1, verifyCount());
        assertTrue(RealNameCertificationManager.isRealNameCertification());
        assertEquals(30, RealNameCertificationManager.getPlayerAge());
        assertEquals(id, RealNameCertificationManager.getIdCard());
        assertEquals("李四", RealNameCertificationManager.getName());
        // A successful verification also stores a 38-character pi and a platform value in
        // ZeusCache.
        assertEquals(38, ZeusCache.getInstance().getString(RealNameCertificationManager.REAL_NAME_CERTIFICATION_PI).length());
        assertEquals("Nppa", ZeusCache.getInstance().getString(RealNameCertificationManager.REAL_NAME_CERTIFICATION_PLAT));
    }

    @Test
    public void rejectedPairShowsTheTipsAndKeepsTheDialog() {
        Dialog dialog = startCertification();
        int verified = verifyCount();
        // The backend rejects this pair. Exactly one verify call is made, the tips appear, enter
        // is disabled, the listener stays silent and nothing is stored.
        submit(dialog, "张三", "11010519491231002X");
        View tips = view(dialog, "zeus_dialog_certification_tips");
        View enter = view(dialog, "zeus_dialog_certification_enter");
        await(() -> tips.getVisibility() == View.VISIBLE);
        assertEquals(verified + 1, verifyCount());
        assertFalse(enter.isEnabled());
        assertTrue(dialog.isShowing());
        assertEquals(Integer.MIN_VALUE, mResult[0]);
        assertFalse(RealNameCertificationManager.isRealNameCertification());

        // editing hides the tips again and a right pair passes
        submit(dialog, "王五", idBornOn(LocalDate.now().minusYears(20)));
        // Setting new text hides the tips at once, before the backend answers.
        assertEquals(View.GONE, tips.getVisibility());
        await(() -> mResult[0] != Integer.MIN_VALUE);
        assertEquals(20, mResult[0]);
    }

    @Test
    public void dialogInputRulesForNameAndId() {
        Dialog dialog = startCertification();
        EditText name = view(dialog, "zeus_dialog_certification_name");
        EditText id = view(dialog, "zeus_dialog_certification_id");
        // Text set on the fields passes through their input filters, so each read-back shows what
        // a filter kept.
        name.setText("Tom李");
        assertEquals("latin letters refused", "", name.getText().toString());
        name.setText("·李四");
        assertEquals("no leading dot", "", name.getText().toString());
        name.setText("阿依·木");
        name.append("·");
        assertEquals("one dot only", "阿依·木", name.getText().toString());
        // Fifteen characters are kept; appending a sixteenth is dropped.
        name.setText("一二三四五六七八九十一二三四五");
        name.append("六");
        assertEquals(15, name.getText().length());
        // An X after 10 digits is refused because it is only allowed as the 18th character. After
        // 17 digits the X is kept and a further digit is dropped.
        id.setText("1101051990");
        id.append("X");
        assertEquals("X only as the last char", "1101051990", id.getText().toString());
        id.setText("11010519491231002");
        id.append("X");
        id.append("1");
        assertEquals("11010519491231002X", id.getText().toString());

        // ID validation (IDCardUtils through the enter button): none of these reaches the backend
        int verified = verifyCount();
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        // Each entry fails a local check: 30 February with a correct checksum, a 15-digit number,
        // and a birthday tomorrow.
        String[] invalid = {RealNameSupport.withCheck("11010519900230123"), "110105900101123", idBornOn(tomorrow)};
        for (String bad : invalid) {
            submit(dialog, "李四", bad);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(bad, dialog.isShowing());
        }
        assertEquals(verified, verifyCount());
        // A leap-day birthday must pass; the expected age comes from LocalDate.until, so the check
        // holds on any run date.
        submit(dialog, "李四", idBornOn(LocalDate.of(2000, 2, 29)));
        await(() -> mResult[0] != Integer.MIN_VALUE);
        assertEquals(LocalDate.of(2000, 2, 29).until(LocalDate.now()).getYears(), mResult[0]);
    }

    @Test
    public void onlineAndOfflineReportsReachTheBackend() {
        String id = idBornOn(LocalDate.now().minusYears(25));
        final Integer[] age = {null};
        // Calls the manager directly with a Callback. The stored pi from this verification then
        // selects this test's reports from the server.
        RealNameCertificationManager.realNameCertification("赵六", id, new Callback<Integer>() {
            @Override
            public void onSuccess(Integer a) {
                age[0] = a;
            }

            @Override
            public void onFailed(int code, String msg) {
                age[0] = -1000 - code;
            }
        });
        await(() -> age[0] != null);
        assertEquals(25, (int) age[0]);
        String pi = ZeusCache.getInstance().getString(RealNameCertificationManager.REAL_NAME_CERTIFICATION_PI);

        // The online flag is a static that outlives a test, so it is reset before reporting.
        RealNameSupport.setOnline(false);
        // OFFLINE while already offline is expected to send nothing, so only the change to online
        // yields the first report; the later repeated ONLINE is skipped the same way.
        RealNameCertificationManager.realNameCertificationReport(State.OFFLINE);
        RealNameCertificationManager.realNameCertificationReport(State.ONLINE);
        await(() -> reportsOf(SERVER, pi).size() == 1 && RealNameSupport.online());
        RealNameCertificationManager.realNameCertificationReport(State.ONLINE);
        RealNameCertificationManager.realNameCertificationReport(State.OFFLINE);
        await(() -> reportsOf(SERVER, pi).size() == 2 && !RealNameSupport.online());
        RealNameCertificationManager.realNameCertificationReport(State.ONLINE);
        await(() -> reportsOf(SERVER, pi).size() == 3);

        List<JSONObject> reports = reportsOf(SERVER, pi);
        // Expected bt per report in order, online, offline, online; each one must carry ct 0.
        int[] bt = {1, 0, 1};
        for (int i = 0; i < 3; i++) {
            assertEquals(bt[i], reports.get(i).getIntValue("bt"));
            assertEquals("certified", 0, reports.get(i).getIntValue("ct"));
        }
        // The first and third online reports must carry different si values.
        assertFalse(reports.get(0).getString("si").equals(reports.get(2).getString("si")));
    }
}

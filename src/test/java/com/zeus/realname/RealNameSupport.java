package com.zeus.realname;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.base.activity.ZeusDialogActivity;
import com.zeus.realname.impl.core.RealNameCertificationManager;
import com.zeus.stub.server.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** Shared steps of the real-name, anti-addiction and privacy job tests. */
public final class RealNameSupport {
    /**
     * Starts at 100, so the first suffix is 100 % 900 + 100 = 200.
     */
    private static int sSeq = 100;
    /**
     * Kept for backToGame, which fails with a null controller if gameActivity was not called
     * first.
     */
    private static ActivityController<Activity> sGame;

    private RealNameSupport() {
    }

    /** A valid 18-digit ID (checksum included) born on the given day; a new sequence number each call. */
    public static String idBornOn(LocalDate birthday) {
        // 6 + 8 date digits + a 3-digit suffix (100..999, wrapping after 999) = 17 digits before
        // the check char.
        return withCheck("110105" + birthday.format(DateTimeFormatter.BASIC_ISO_DATE) + (sSeq++ % 900 + 100));
    }

    /** The 17 digits followed by their GB 11643 check character. */
    public static String withCheck(String body) {
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Assumes 17 ASCII digits; a non-digit gives a wrong sum rather than an error.
            sum += (body.charAt(i) - '0') * w[i];
        }
        // The remainder picks the check char: 0 gives '1', 2 gives 'X', 10 gives '2'.
        return body + "10X98765432".charAt(sum % 11);
    }

    /** A game activity handed to the SDK as a game does. */
    public static Activity gameActivity() {
        sGame = Robolectric.buildActivity(Activity.class).setup();
        ZeusPlatform.getInstance().onCreate(sGame.get());
        ZeusPlatform.getInstance().onResume();
        return sGame.get();
    }

    /** The SDK's dialog activities are done: the game activity comes to the front again. */
    public static void backToGame() {
        sGame.pause();
        ZeusPlatform.getInstance().onPause();
        sGame.resume();
        ZeusPlatform.getInstance().onResume();
    }

    /**
     * Lets the main looper's clock run (100 ms steps) until the SDK starts ZeusDialogActivity with the type;
     * other started activities are dropped.
     */
    public static Intent awaitDialog(int type) {
        // A 10 s wall-clock limit, checked only when no started activity is pending.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Intents that do not match are consumed and skipped without advancing the clock.
            if (intent != null && intent.getComponent() != null
                    && ZeusDialogActivity.class.getName().equals(intent.getComponent().getClassName())
                    && intent.getIntExtra("DIALOG_TYPE", 0) == type) {
                return intent;
            }
            if (intent == null) {
                assertTrue("no dialog " + type, System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // Also lets real time pass, so work not driven by the looper can progress between
                // steps.
                sleep(10);
            }
        }
    }

    /** True if no ZeusDialogActivity of the type is started while the clock runs for the given time. */
    public static boolean noDialogWithin(int type, long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(10);
            Intent intent;
            // Drains every started activity each step. Only DIALOG_TYPE is compared, and the
            // others are discarded.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getIntExtra("DIALOG_TYPE", 0) == type) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Starts the SDK's dialog activity for the intent and returns the dialog it shows. */
    public static Dialog open(Intent intent) {
        // setup() runs create, start and resume, so the activity's dialog is showing when it
        // returns.
        Robolectric.buildActivity(ZeusDialogActivity.class, intent).setup();
        return ShadowDialog.getLatestDialog();
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Dialog dialog, String name) {
        // Looks the view up by resource name. The caller's target type must match the view, or the
        // unchecked cast fails at the assignment.
        int id = dialog.getContext().getResources().getIdentifier(name, "id", dialog.getContext().getPackageName());
        return (T) dialog.findViewById(id);
    }

    public static String string(String name) {
        android.content.Context c = RuntimeEnvironment.getApplication();
        return c.getString(c.getResources().getIdentifier(name, "string", c.getPackageName()));
    }

    /** Types name and ID into the certification dialog and presses the enter button. */
    public static void submit(Dialog dialog, String name, String id) {
        ((EditText) view(dialog, "zeus_dialog_certification_name")).setText(name);
        ((EditText) view(dialog, "zeus_dialog_certification_id")).setText(id);
        view(dialog, "zeus_dialog_certification_enter").performClick();
    }

    /** The behaviour reports the backend accepted for a pi. */
    public static List<JSONObject> reportsOf(BackendServer server, String pi) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject report : server.realNameReports()) {
            if (pi.equals(report.getString("pi"))) {
                out.add(report);
            }
        }
        return out;
    }

    /** The SDK's "reported online" flag survives between tests in the JVM: read or reset it. */
    public static boolean online() {
        // Passing null only reads the static field.
        return (Boolean) onlineField(null);
    }

    public static void setOnline(boolean online) {
        onlineField(online);
    }

    private static Object onlineField(Boolean value) {
        try {
            Field f = RealNameCertificationManager.class.getDeclaredField("sIsOnline");
            f.setAccessible(true);
            if (value != null) {
                // A static field, so the instance argument is null.
                f.set(null, value);
            }
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}

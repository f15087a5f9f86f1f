/*
 * Runs one Robolectric test that takes the example game through login, the certification form and
 * one payment against a local backend server. The static block starts that server and points the
 * HTTP proxy properties at it before the test runs, so the SDK's requests reach it. Each action is
 * followed by a waitFor poll that pumps the main looper until the flag or state the next step
 * needs turns true.
 */
package com.zeus.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.zeus.core.impl.base.activity.ZeusDialogActivity;
import com.zeus.stub.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * Starts the example in Robolectric (the host) against the backend stand-in: the game activity logs in; the player
 * grants the permissions and fills the real-name dialog the SDK shows after login; then the game pays once.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleMain {

    static {
        // Runs once at class load, before run(), so the server and proxy settings exist before the
        // game activity sends its first request.
        BackendServer.start();
        System.setProperty("http.proxyHost", BackendServer.HOST);
        System.setProperty("http.proxyPort", String.valueOf(BackendServer.PORT));
    }

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        waitFor(() -> game.mLoggedIn);
        // peek leaves the recorded intent queued; the next line removes it and uses it to build
        // the dialog activity.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Robolectric records started activities but does not launch them, so the recorded intent
        // is built into a ZeusDialogActivity here.
        Activity dialogActivity = Robolectric.buildActivity(ZeusDialogActivity.class, intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(id("zeus_dialog_certification_name"))).setText("李四");
        ((EditText) dialog.findViewById(id("zeus_dialog_certification_id"))).setText("11010519491231002X");
        dialog.findViewById(id("zeus_dialog_certification_enter")).performClick();
        waitFor(dialogActivity::isFinishing);
        System.out.println("[example] real name certified");
        game.pay();
        waitFor(() -> game.mPaid);
        BackendServer.start().stop();
    }

    /**
     * getIdentifier returns 0 when the application package has no id with this name.
     */
    private static int id(String name) {
        Application app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /**
     * Polls every 20 ms for up to 20000 ms and throws IllegalStateException on timeout or on
     * interrupt.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("the example got no answer in 20 s");
            }
            // Runs tasks queued on the main looper, so callbacks posted there are delivered while
            // the test thread waits.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

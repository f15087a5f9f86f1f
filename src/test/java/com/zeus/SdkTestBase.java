package com.zeus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zeus.stub.server.BackendServer;
import com.zeus.user.api.OnLoginListener;
import com.zeus.user.api.entity.UserInfo;
import com.zeus.user.impl.core.login.UserLoginManager;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Every job test runs in the SDK as its manifest boots it (ZeusApplication), against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected static final BackendServer SERVER;

    static {
        // Runs once per JVM, before any test Application boots. The proxy properties send the
        // SDK's plain HTTP to this server, whatever host a URL names.
        SERVER = BackendServer.start();
        System.setProperty("http.proxyHost", BackendServer.HOST);
        System.setProperty("http.proxyPort", String.valueOf(BackendServer.PORT));
    }

    /** Touches the class before Robolectric creates the first Application, so the server is up when it boots. */
    @BeforeClass
    public static void serverUp() {
        // Only the class load matters; the returned list is ignored.
        SERVER.received("user_login");
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static void await(BooleanSupplier condition) {
        // Deadline of 10000 ms. Each round runs due main-looper tasks, then sleeps 10 ms so worker
        // threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than ending the wait quietly.
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in as the game does (auto login on the backend stand-in) and returns the user. */
    protected static UserInfo login() {
        // Holds the UserInfo, or "code msg" on failure, so the assertion message shows why login
        // failed.
        final AtomicReference<Object> result = new AtomicReference<>();
        UserLoginManager.login(new OnLoginListener() {
            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                result.set(userInfo);
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                result.set(code + " " + msg);
            }
        });
        await(() -> result.get() != null);
        assertTrue(String.valueOf(result.get()), result.get() instanceof UserInfo);
        return (UserInfo) result.get();
    }
}

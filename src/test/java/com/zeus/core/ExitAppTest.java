package com.zeus.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zeus.SdkTestBase;
import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.common.application.ApplicationHelper;
import com.zeus.core.impl.common.container.ServiceController;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

/** The one test of its JVM: exitApp shuts down the managers that this app process started. */
public class ExitAppTest extends SdkTestBase {

    @Test
    public void exitAppShutsDownAndReachesTheExitListener() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ZeusPlatform.getInstance().onCreate(game);
        AtomicBoolean exited = new AtomicBoolean();
        ApplicationHelper.setOnGameExitListener(() -> exited.set(true));
        ApplicationHelper.exitApp();
        assertTrue(exited.get());
        // The exit listener is called at once, but the activity is only finished with the delayed
        // shutdown.
        assertFalse(game.isFinishing());
        // the managers shut down 1 s later; System.exit follows 0.8 s after that, so the clock stops short of it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // pay_service disappears once the managers have shut down.
        assertNull(ServiceController.getInstance().getService("pay_service"));
        assertTrue(game.isFinishing());
        // The listener is static, so it is cleared to keep it out of later code in this JVM.
        ApplicationHelper.setOnGameExitListener(null);
    }
}

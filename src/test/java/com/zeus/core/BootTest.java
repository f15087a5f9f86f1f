/*
 * Checks that the test app boots through ZeusApplication with the service container filled from
 * config, and that the platform's back-key answer comes from registered lifecycle listeners.
 */
package com.zeus.core;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zeus.SdkTestBase;
import com.zeus.analytics.channel.StubAnalyticsService;
import com.zeus.core.api.ZeusApplication;
import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.ActivityLifecycleManager;
import com.zeus.core.impl.base.lifecycle.ActivityLifecycleAdapter;
import com.zeus.core.impl.common.application.ApplicationHelper;
import com.zeus.core.impl.common.container.ServiceController;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BootTest extends SdkTestBase {

    @Test
    public void bootsThroughTheApplicationWithItsServices() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ZeusApplication);
        assertNotNull(ApplicationHelper.getApplication());
        // The native library must load in this environment. An UnsatisfiedLinkError would fail the
        // test here.
        System.loadLibrary("ares");
        ServiceController services = ServiceController.getInstance();
        // Services are looked up by their config key, and a missing one comes back null.
        assertNotNull(services.getService("net_request_service"));
        assertNotNull(services.getService("pay_service"));
        // Of the services listed under the analytics key, the first is the stub one.
        assertTrue(services.getServiceList("analytics_service").get(0) instanceof StubAnalyticsService);

        // a lifecycle listener that takes the back key makes the platform answer it as handled
        ActivityLifecycleManager.getInstance().addActivityLifecycleListener(new ActivityLifecycleAdapter() {
            @Override
            public boolean onBackPressed() {
                return true;
            }
        });
        assertTrue(ZeusPlatform.getInstance().onBackPressed());
    }
}

package com.zeus.core;

import static org.junit.Assert.assertNotNull;

import com.zeus.SdkTestBase;
import com.zeus.core.impl.common.container.ServiceController;

import org.junit.Test;

public class BootTest extends SdkTestBase {

    @Test
    public void bootsWithServices() {
        assertNotNull(ServiceController.getInstance().getService("net_request_service"));
        assertNotNull(ServiceController.getInstance().getService("pay_service"));
    }
}

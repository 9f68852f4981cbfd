package com.dorrarix.sdk;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import ztv.stub.api.ApiServer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {

    @Test
    public void uploadsTheLogOn1799AndStopsTheServerWithItself() throws Exception {
        ApiStandIn.start();
        final int before = ApiServer.requestCount("send_device_info");
        ServiceController<CoreService> service = Robolectric.buildService(CoreService.class,
                new Intent().putExtra("intent_method", 1799)).create().startCommand(0, 1);
        assertTrue(DorraRixCore.getLocalServer().startsWith("http://127.0.0.1:"));

        ApiStandIn.await(() -> ApiServer.requestCount("send_device_info") > before);
        service.destroy();
        assertNull(DorraRixCore.getLocalServer());
    }
}

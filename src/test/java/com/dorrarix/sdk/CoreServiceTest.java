/*
 * Runs CoreService under Robolectric. One test starts it with intent_method 1799, waits until the
 * ApiServer counts a new send_device_info request, and checks that destroying the service clears
 * the local server address. The other test sends two start commands and counts the Start P2P log
 * lines.
 */
package com.dorrarix.sdk;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import ztv.stub.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {

    @Test
    public void uploadsTheLogOn1799AndStopsTheServerWithItself() throws Exception {
        ApiStandIn.start();
        // The count is taken first because the server is shared and earlier tests may already have
        // raised it.
        int uploads = ApiServer.requestCount("send_device_info");
        ServiceController<CoreService> service = Robolectric.buildService(CoreService.class,
                new Intent().putExtra("intent_method", 1799)).create().startCommand(0, 1);
        // Once the service has started, a loopback address for the local server is published
        // through DorraRixCore.
        assertTrue(DorraRixCore.getLocalServer().startsWith("http://127.0.0.1:"));

        // the stand-in speaks https only, as the crash report and the device info take it
        ApiStandIn.await(() -> ApiServer.requestCount("send_device_info") > uploads);
        service.destroy();
        assertNull(DorraRixCore.getLocalServer());
    }

    @Test
    public void startsTheP2pEngineOnceWithTheServer() {
        // A second startCommand on the same service must not log a second P2P start.
        Robolectric.buildService(CoreService.class).create().startCommand(0, 1).startCommand(0, 2);
        assertEquals(1, ShadowLog.getLogsForTag("OTT-SDK/NativeCore").stream()
                .filter(log -> log.msg.startsWith("Start P2P")).count());
    }
}

package com.dorrarix.sdk;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {

    @Test
    public void uploadsTheLogOn1799AndStopsTheServerWithItself() throws Exception {
        ApiStandIn.start();
        // The device-info address is plain http, which the https stand-in doesn't speak: a plain
        // listener on the domain's port takes the upload here.
        final AtomicInteger uploads = new AtomicInteger();
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plain.createContext("/v5/send_device_info/", exchange -> {
            uploads.incrementAndGet();
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        plain.start();
        String domain = ServerUrls.getDomain();
        ServerUrls.domain = "ztv.test:" + plain.getAddress().getPort();
        try {
            ServiceController<CoreService> service = Robolectric.buildService(CoreService.class,
                    new Intent().putExtra("intent_method", 1799)).create().startCommand(0, 1);
            assertTrue(DorraRixCore.getLocalServer().startsWith("http://127.0.0.1:"));

            ApiStandIn.await(() -> uploads.get() > 0);
            service.destroy();
            assertNull(DorraRixCore.getLocalServer());
        } finally {
            ServerUrls.domain = domain;
            plain.stop(0);
        }
    }

    @Test
    public void startsTheP2pEngineOnceWithTheServer() {
        Robolectric.buildService(CoreService.class).create().startCommand(0, 1).startCommand(0, 2);
        assertEquals(1, ShadowLog.getLogsForTag("OTT-SDK/NativeCore").stream()
                .filter(log -> log.msg.startsWith("Start P2P")).count());
    }
}

package com.dorrarix.sdk.server;

import com.dorrarix.sdk.DorraRixCore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HttpServerTest extends ServerTestBase {

    @Test
    public void answersOnLoopbackWithCorsAnd404ForUnknownPaths() throws Exception {
        assertTrue(DorraRixCore.getLocalServer().startsWith("http://127.0.0.1:"));
        get("/nothing/here");
        assertEquals(404, status);
        assertEquals("*", connection.getHeaderField("Access-Control-Allow-Origin"));
        // a GET on a POST-only handler and a file that is not there
        get("/api/intent/web");
        assertEquals(404, status);
        get("/files/" + app.getFilesDir() + "/none.txt");
        assertEquals(404, status);
    }
}

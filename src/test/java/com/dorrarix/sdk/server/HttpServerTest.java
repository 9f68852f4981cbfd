package com.dorrarix.sdk.server;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class HttpServerTest extends ServerTestBase {

    @Test
    public void answers404WithCorsForUnknownPathsAndMethods() throws Exception {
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

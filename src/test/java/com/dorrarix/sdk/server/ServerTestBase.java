/*
 * Base class for the local server tests. Before each test it sets the application as
 * ApplicationUtil's context and creates CoreService, and after each test it destroys the service.
 * send opens an HttpURLConnection to DorraRixCore.getLocalServer() plus a path and keeps the
 * status and connection in fields for later assertions. get, getJson, post and upload build on
 * send for text, JSON, form and multipart requests.
 */
package com.dorrarix.sdk.server;

import android.app.Application;

import com.dorrarix.sdk.CoreService;
import com.dorrarix.sdk.DorraRixCore;
import com.dorrarix.sdk.utils.ApplicationUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Starts CoreService, and with it the local server, and talks HTTP to it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected Application app;
    /**
     * Kept so that stopServer destroys the same service that startServer created.
     */
    private ServiceController<CoreService> service;
    /** Status and connection of the last request. */
    protected int status;
    /**
     * Replaced by each send call; tests read headers and the content type from it afterwards.
     */
    protected HttpURLConnection connection;

    @Before
    public void startServer() {
        app = RuntimeEnvironment.getApplication();
        ApplicationUtil.setContext(app);
        // Only create is called, with no startCommand, and each send reads the server address from
        // DorraRixCore.
        service = Robolectric.buildService(CoreService.class).create();
    }

    @After
    public void stopServer() {
        service.destroy();
    }

    protected byte[] send(String method, String path, String contentType, byte[] body) throws IOException {
        // The address is read for every request; after the service is destroyed it is null, as
        // CoreServiceTest checks, and this URL would then fail to parse.
        connection = (HttpURLConnection) new URL(DorraRixCore.getLocalServer() + path).openConnection();
        connection.setRequestMethod(method);
        // With a null body no output is opened, so no request content is sent.
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        // getResponseCode sends the request and reads the status, which chooses the stream below.
        status = connection.getResponseCode();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Statuses of 400 and above are read from the error stream, which may be null;
        // try-with-resources skips closing a null resource, and the loop does not run.
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            byte[] buf = new byte[8192];
            // Copies 8 KB at a time until read returns -1, or 0, collecting the whole body.
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
        }
        return bytes.toByteArray();
    }

    protected String get(String path) throws IOException {
        return new String(send("GET", path, null, null), StandardCharsets.UTF_8);
    }

    protected JSONObject getJson(String path) throws IOException, JSONException {
        return new JSONObject(get(path));
    }

    /** POST of a form, given as "a=1&b=2" (already encoded). */
    protected JSONObject post(String path, String form) throws IOException, JSONException {
        // The reply is always parsed as JSON, so a reply that is not JSON throws a JSONException
        // in the test.
        byte[] body = send("POST", path, "application/x-www-form-urlencoded", form.getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(body, StandardCharsets.UTF_8));
    }

    /** POST of a multipart form with one file in the field "upload_file". */
    protected JSONObject upload(String path, String fileName, String content) throws IOException, JSONException {
        // The boundary XyZ matches the Content-Type header below, lines end in CRLF, and the body
        // ends with --XyZ--. For example, note.txt with the content "some text" gives one part
        // with that file name and 9 bytes of content.
        String body = "--XyZ\r\nContent-Disposition: form-data; name=\"upload_file\"; filename=\"" + fileName + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n" + content + "\r\n--XyZ--\r\n";
        byte[] reply = send("POST", path, "multipart/form-data; boundary=XyZ", body.getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(reply, StandardCharsets.UTF_8));
    }
}

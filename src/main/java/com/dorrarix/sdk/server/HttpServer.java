package com.dorrarix.sdk.server;

import android.content.Context;

import com.dorrarix.sdk.server.handlers.DownloadHandler;
import com.dorrarix.sdk.server.handlers.FileManagerHandler;
import com.dorrarix.sdk.server.handlers.IntentHandler;
import com.dorrarix.sdk.server.handlers.LocalFileHandler;
import com.dorrarix.sdk.server.handlers.SystemHandler;
import com.dorrarix.sdk.server.handlers.ThumbnailHandler;
import com.dorrarix.sdk.server.handlers.WebAssetHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fi.iki.elonen.NanoHTTPD;

/**
 * The local HTTP server: NanoHTTPD with a small router. Each request gets a new handler of its
 * route; GET goes to serve, POST to dispatch. A ":name" segment of a route is handed to the
 * handler in the map, and a handler takes the request path from where it differs from the route.
 */
public class HttpServer extends NanoHTTPD {

    private static final Pattern PARAM = Pattern.compile(":(\\w+)");

    private final Context context;
    private final List<Request> routes = new ArrayList<>();

    public HttpServer(Context context, String hostname, int port) {
        super(hostname, port);
        this.context = context.getApplicationContext();
        routes.add(new Request("/api/system/:method", SystemHandler.class));
        routes.add(new Request("/api/intent/:method", IntentHandler.class));
        routes.add(new Request("/api/download", DownloadHandler.class));
        // "/api/files/index" lists the volumes, "/api/files/" + an absolute path a folder
        routes.add(new Request("/api/files/(.)+", FileManagerHandler.class));
        routes.add(new Request("/files/(.)+", LocalFileHandler.class));
        routes.add(new Request("/thumbnail/(.)+", ThumbnailHandler.class));
        // the web assets keep the leading '/' of their path
        routes.add(new Request("/web(.)+", WebAssetHandler.class));
    }

    @Override
    public Response serve(IHTTPSession session) {
        for (Request route : routes) {
            Matcher m = route.pattern.matcher(session.getUri());
            if (!m.matches()) {
                continue;
            }
            Map<String, String> params = new HashMap<>();
            Matcher names = PARAM.matcher(route.uri);
            while (names.find()) {
                params.put(names.group(1), m.group(names.group(1)));
            }
            try {
                ApiHandler handler = route.handler.newInstance();
                handler.init(context);
                if (session.getMethod() != Method.POST) {
                    return handler.serve(route, params, session);
                }
                readBody(session);
                return handler.dispatch(route, params, session);
            } catch (Exception e) {
                e.printStackTrace();
                return wrapResponse(newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e)));
            }
        }
        return new NotFoundHandler().serve(null, new HashMap<String, String>(), session);
    }

    /**
     * Parses a POST body into the parameters. NanoHTTPD keeps an uploaded file under a temporary
     * name and gives the original name as the parameter; the handlers read "upload_file" as the
     * path of a file that has the original name.
     */
    private static void readBody(IHTTPSession session) throws IOException, ResponseException {
        Map<String, String> files = new HashMap<>();
        session.parseBody(files);
        String tmp = files.get("upload_file");
        if (tmp != null) {
            File upload = new File(tmp);
            File named = new File(upload.getParentFile(), new File(session.getParameters().get("upload_file").get(0)).getName());
            upload.renameTo(named);
            session.getParameters().put("upload_file", Collections.singletonList(named.getAbsolutePath()));
        }
    }

    /** Every response goes through here: the box-login page of the remote site calls this server. */
    public static Response wrapResponse(Response response) {
        response.addHeader("Access-Control-Allow-Origin", "*");
        return response;
    }

    /** A route: its pattern, which handlers read as getUri(), and its handler class. */
    public static class Request {
        private final String uri;
        private final Pattern pattern;
        private final Class<? extends ApiHandler> handler;

        Request(String uri, Class<? extends ApiHandler> handler) {
            this.uri = uri;
            this.pattern = Pattern.compile(PARAM.matcher(uri).replaceAll("(?<$1>[^/]+)"));
            this.handler = handler;
        }

        public String getUri() {
            return uri;
        }
    }

    public static abstract class ApiHandler {
        protected Context context;

        public void init(Context app) {
            context = app;
        }

        public abstract String getMimeType();

        public abstract Response.IStatus getStatus();

        public abstract String getUri();

        public Response serve(Request request, Map<String, String> urlParams, IHTTPSession session) {
            return new NotFoundHandler().serve(request, urlParams, session);
        }

        public Response dispatch(Request request, Map<String, String> urlParams, IHTTPSession session) {
            return serve(request, urlParams, session);
        }
    }

    /** Base of the handlers that send a file or a picture. */
    public static class ResourceHandler extends ApiHandler {
        @Override
        public String getMimeType() {
            return null;
        }

        @Override
        public Response.IStatus getStatus() {
            return Response.Status.OK;
        }

        @Override
        public String getUri() {
            return null;
        }

        protected BufferedInputStream openStream(File file) throws IOException {
            return new BufferedInputStream(new FileInputStream(file));
        }
    }

    public static class NotFoundHandler extends ResourceHandler {
        @Override
        public Response serve(Request request, Map<String, String> urlParams, IHTTPSession session) {
            return wrapResponse(newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found: " + session.getUri()));
        }
    }
}

package com.dorrarix.sdk.server.handlers;

import android.content.Context;

import com.dorrarix.sdk.server.HttpServer;
import com.dorrarix.sdk.server.PathUtil;
import com.dorrarix.sdk.utils.SystemTool;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response.IStatus;
import fi.iki.elonen.NanoHTTPD.Response.Status;

/**
 * 首页静态资源的http容器
 *
 */
public class WebAssetHandler extends HttpServer.ResourceHandler {

    private String webRoot;

    @Override
    public void init(Context app) {
        super.init(app);

        webRoot = SystemTool.getStorageDir(context, "ott_sdk/web").getAbsolutePath();
    }

    private fi.iki.elonen.NanoHTTPD.Response newStreamResponse(IStatus status, String mimeType, BufferedInputStream inputStream) {
        return HttpServer.wrapResponse(fi.iki.elonen.NanoHTTPD.newChunkedResponse(status, mimeType, inputStream));
    }

    private boolean isInsideWebRoot(File file) {
        try {
            String root = new File(webRoot).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(root) || path.startsWith(root + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public fi.iki.elonen.NanoHTTPD.Response serve(HttpServer.Request request, Map<String, String> urlParams, IHTTPSession session) {
        final String uri = request.getUri();
        final String requestPath = PathUtil.decodePath(session.getUri());
        String pathStr = requestPath;
        int len = Math.min(uri.length(), requestPath.length());
        for(int i = 0; i < len; i++){
            if(uri.charAt(i) != requestPath.charAt(i)){
                pathStr = PathUtil.decodePath(requestPath.substring(i));
                break;
            }
        }

        File file = new File(webRoot + pathStr);
        if(!isInsideWebRoot(file)){
            return new HttpServer.NotFoundHandler().serve(request, urlParams, session);
        }
        if(file.exists() && file.isFile()){
            try {
                return newStreamResponse(getStatus(), NanoHTTPD.getMimeTypeForFile(file.getName()), openStream(file));
            } catch (IOException e) {
                return HttpServer.wrapResponse(fi.iki.elonen.NanoHTTPD.newFixedLengthResponse(Status.INTERNAL_ERROR, "text/plain", null));
            }
        }else {
            try {
                return newStreamResponse(getStatus(), NanoHTTPD.getMimeTypeForFile(file.getName()), new BufferedInputStream(context.getAssets().open("web"+pathStr)));
            } catch (IOException e) {
                return new HttpServer.NotFoundHandler().serve(request, urlParams, session);
            }
        }
    }
}

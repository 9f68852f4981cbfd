package com.dorrarix.sdk.server.handlers;

import android.content.Context;

import com.dorrarix.sdk.server.HttpServer;
import com.dorrarix.sdk.server.PathUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response.IStatus;
import fi.iki.elonen.NanoHTTPD.Response.Status;

/**
 * 本地文件处理器，返回所请求文件的内容
 *
 */
public class LocalFileHandler extends HttpServer.ResourceHandler {

    @Override
    public void init(Context app) {
        super.init(app);
    }

    private fi.iki.elonen.NanoHTTPD.Response newStreamResponse(IStatus status, String mimeType, BufferedInputStream inputStream) {
        return HttpServer.wrapResponse(fi.iki.elonen.NanoHTTPD.newChunkedResponse(status, mimeType, inputStream));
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

        File file = new File(pathStr);
        if(!file.exists() || !file.isFile()){
            return new HttpServer.NotFoundHandler().serve(request, urlParams, session);
        }
        try {
            return newStreamResponse(getStatus(), NanoHTTPD.getMimeTypeForFile(file.getName()), openStream(file));
        } catch (IOException e) {
            return HttpServer.wrapResponse(fi.iki.elonen.NanoHTTPD.newFixedLengthResponse(Status.INTERNAL_ERROR, "text/plain", null));
        }
    }
}

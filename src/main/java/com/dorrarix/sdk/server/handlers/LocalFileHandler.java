package com.dorrarix.sdk.server.handlers;

import android.content.Context;

import com.dorrarix.sdk.server.HttpServer;
import com.dorrarix.sdk.server.PathUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.a.a.a.c_2;
import org.a.a.a.d_2;
import org.a.a.a.c.b_2;
import org.a.a.a.c.d;

/**
 * 本地文件处理器，返回所请求文件的内容
 *
 */
public class LocalFileHandler extends HttpServer.ResourceHandler {

    @Override
    public void init(Context app) {
        super.init(app);
    }

    private org.a.a.a.c.c_2 newStreamResponse(b_2 method, String mimeType, BufferedInputStream inputStream) {
        return HttpServer.wrapResponse(org.a.a.a.c.c_2.a(method, mimeType, inputStream));
    }

    @Override
    public org.a.a.a.c.c_2 serve(HttpServer.Request request, Map<String, String> headers, c_2 session) {
        final String uri = request.getUri();
        final String prefix = PathUtil.decodePath(session.e());
        String pathStr = prefix;
        int len = Math.min(uri.length(), prefix.length());
        for(int i = 0; i < len; i++){
            if(uri.charAt(i) != prefix.charAt(i)){
                pathStr = PathUtil.decodePath(prefix.substring(i));
                break;
            }
        }

        File file = new File(pathStr);
        if(!file.exists() || !file.isFile()){
            return new HttpServer.NotFoundHandler().serve(request, headers, session);
        }
        try {
            return newStreamResponse(getMethod(), d_2.c(file.getName()), openStream(file));
        } catch (IOException e) {
            return HttpServer.wrapResponse(org.a.a.a.c.c_2.a(d.REQUEST_TIMEOUT, "text/plain", (String)null));
        }
    }
}

package com.dorrarix.sdk.server.handlers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.dorrarix.sdk.server.HttpServer;
import com.dorrarix.sdk.server.PathUtil;
import com.dorrarix.sdk.utils.ApplicationUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;

/**
 * 缩略图的处理器，根据request响应为其生成快照
 *
 */
public class ThumbnailHandler extends HttpServer.ResourceHandler {

    @Override
    public void init(Context app) {
        super.init(app);
    }

    private fi.iki.elonen.NanoHTTPD.Response newPngResponse(ByteArrayInputStream inputStream, int len) {
        return HttpServer.wrapResponse(fi.iki.elonen.NanoHTTPD.newFixedLengthResponse(getStatus(), "image/png", inputStream, len));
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

        byte[] imageBytes = null;

        try{
            BitmapDrawable drawable = (BitmapDrawable)ApplicationUtil.getApkInfo(pathStr).getIcon();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            drawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, baos);
            imageBytes = baos.toByteArray();

            drawable.getBitmap().recycle();
        } catch (Exception e) {
            imageBytes = null;
        }

        if (imageBytes == null){
            return new HttpServer.NotFoundHandler().serve(request, urlParams, session);
        }
        return newPngResponse(new ByteArrayInputStream(imageBytes), imageBytes.length);
    }
}

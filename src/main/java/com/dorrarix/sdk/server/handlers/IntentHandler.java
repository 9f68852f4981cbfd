package com.dorrarix.sdk.server.handlers;

import android.content.Intent;
import android.net.Uri;

import com.dorrarix.sdk.server.HttpServer;
import com.dorrarix.sdk.server.json.JsonHandler;

import java.util.Map;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;

/**
 * 组件处理器
 *
 */
public class IntentHandler extends JsonHandler{

    @Override
    public fi.iki.elonen.NanoHTTPD.Response dispatch(HttpServer.Request request, Map<String, String> urlParams, IHTTPSession session) {
        final String method = urlParams.get("method");
        switch (method) {
            case "image_view":
                openView(session);
                break;
            case "web":
                broadcastUrl(session);
                break;
        }

        return newResponse();
    }

    private void openView(IHTTPSession session){
        final String assetUrl = getParam(session, "url");
        try {
            if (assetUrl != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(assetUrl), "image/*");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            putErrorCode(0);
        } catch (Exception e) {
            e.printStackTrace();
            putErrorCode(-1);
            putMessage(e.getMessage());
        }
    }

    private void broadcastUrl(IHTTPSession session){
        final String assetUrl = getParam(session, "url");
        try {
            if (assetUrl != null) {
                Intent intent = new Intent();
                intent.setAction("com.dorrarix.sdk.intent.action.SERVER_MESSAGE");
                intent.putExtra("message", assetUrl);
                intent.putExtra("message_type", 5);
                context.sendBroadcast(intent);
            }
            putErrorCode(0);
        } catch (Exception e) {
            e.printStackTrace();
            putErrorCode(-1);
            putMessage(e.getMessage());
        }
    }
}

package com.dorrarix.sdk.server.json;

import com.dorrarix.sdk.server.HttpServer;

import java.util.List;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response.IStatus;
import fi.iki.elonen.NanoHTTPD.Response.Status;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有JSON响应的基类
 *
 */
public class JsonHandler extends HttpServer.ApiHandler{

    /**
     * json数据
     */
    private JSONObject json;

    protected void putErrorCode(int code) {
        try {
            getJson().put("error_code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void putMessage(String message){
        try {
            getJson().put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected fi.iki.elonen.NanoHTTPD.Response newResponse(){
        return HttpServer.wrapResponse(fi.iki.elonen.NanoHTTPD.newFixedLengthResponse(Status.OK, getMimeType(), getJson().toString()));
    }

    protected JSONObject getJson(){
        if(json == null){
            json = new JSONObject();
            try {
                json.put("error_code", -1);
                json.put("message", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    @Override
    public String getMimeType() {
        return "application/json";
    }

    @Override
    public IStatus getStatus() {
        return null;
    }

    @Override
    public String getUri() {
        return null;
    }

    protected String getParam(IHTTPSession session, String name){
        List<String> paramList = session.getParameters().get(name);
        if (paramList != null && paramList.size() != 0) {
            return paramList.get(0);
        }
        return null;
    }
}

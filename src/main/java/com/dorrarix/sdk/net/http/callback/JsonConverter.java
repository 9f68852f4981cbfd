package com.dorrarix.sdk.net.http.callback;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;

/**
 * Turns a reply body into the type a callback asks for: JSONObject, or the text itself.
 */
public class JsonConverter
{
    public Object convert(String text, Type type) throws JSONException
    {
        if (type == JSONObject.class)
            return new JSONObject(text);
        return text;
    }
}

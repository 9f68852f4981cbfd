package com.dorrarix.sdk.network.http.rest;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Callback of a queued request, run on the looper of the thread that queued it. onStart comes
 * first, then onResponse, onException or onCancel, then onFinish and onEnd.
 */
public abstract class ResponseCallback<S>
{
    /**
     * The type argument S of the subclass, which the success body is converted to.
     */
    public Type getSuccessType()
    {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public Type getFailureType()
    {
        return String.class;
    }

    public void onStart()
    {
    }

    public abstract void onResponse(Response<S, String> response);

    public void onException(Exception e)
    {
    }

    public void onCancel()
    {
    }

    public void onFinish()
    {
    }

    public void onEnd()
    {
    }

    /**
     * Whether the connection may answer from the HTTP cache.
     */
    public boolean shouldUseCache()
    {
        return false;
    }
}

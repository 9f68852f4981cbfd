package com.dorrarix.sdk.callback;

import com.dorrarix.sdk.network.http.Headers;

import org.json.JSONObject;

/**
 * Request lifecycle hooks. BaseRequest calls onPrepare and onStart, then one outcome, then
 * onFinish and onEnd.
 */
public interface StatusCallback
{
    void onProgress(int progress);

    /**
     * code is the API error_code, and message is the API's message.
     */
    void onApiError(int httpStatus, int code, Headers headers, String message);

    /**
     * Receives the failure body of an unsuccessful HTTP response.
     */
    void onTextSuccess(int statusCode, Headers headers, String result);

    void onJsonSuccess(int status, Headers headers, JSONObject json);

    void onException(Throwable e);

    boolean isSync();

    boolean shouldUseCache();

    /**
     * do something before submitting http request
     */
    void onPrepare();

    /**
     * do something after receiving response
     */
    void onFinish();

    /**
     * do something after onFinish
     */
    void onEnd();

    /**
     * do something before sending data
     */
    void onStart();

    /**
     * do something if request is cancelled
     */
    void onCancel();

}

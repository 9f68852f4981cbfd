package com.dorrarix.sdk.callback;

import org.json.JSONArray;

/**
 * Receiver for list loads. onError also carries the error answer's text and link.
 */
public interface ListCallback
{
    /**
     * list data loaded
     *
     * @param result loaded data
     */
    void onListLoaded(JSONArray result);

    /**
     * get data error
     *
     * @param errorCode    error code
     * @param message      error message
     * @param data         error text
     * @param url          error link
     */
    void onError(int errorCode, String message, String data, String url);
}

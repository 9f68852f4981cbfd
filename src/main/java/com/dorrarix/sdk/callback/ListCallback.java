package com.dorrarix.sdk.callback;

import org.json.JSONArray;

/**
 * Receiver for list loads. onError also carries the cache key the list was requested under.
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
     * @param resultAsJson response json
     */
    void onError(int errorCode, String message, String cacheKey, String resultAsJson);
}

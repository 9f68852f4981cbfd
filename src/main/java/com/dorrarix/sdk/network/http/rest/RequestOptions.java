package com.dorrarix.sdk.network.http.rest;

import com.dorrarix.sdk.net.http.callback.JsonConverter;
import com.dorrarix.sdk.net.http.callback.cache.CacheMode;

/**
 * Timeouts in milliseconds, the body converter and the cache mode of a request.
 */
public class RequestOptions
{
    int connectTimeout = 15000;
    int readTimeout = 30000;
    JsonConverter converter = new JsonConverter();
    CacheMode cacheMode;
}

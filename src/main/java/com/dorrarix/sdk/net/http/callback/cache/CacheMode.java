package com.dorrarix.sdk.net.http.callback.cache;

/**
 * Where a request may take its reply from. NETWORK always asks the server.
 */
public enum CacheMode
{
    NETWORK
}

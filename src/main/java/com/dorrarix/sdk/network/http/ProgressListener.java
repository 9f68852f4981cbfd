package com.dorrarix.sdk.network.http;

/**
 * Progress of sending a request body, in percent.
 */
public interface ProgressListener<T>
{
    void onProgress(T data, int progress);
}

package com.dorrarix.sdk.network.http;

/**
 * Handle of a queued request.
 */
public interface RequestHandle
{
    /**
     * Stops the request. Its callback then gets onCancel instead of a reply.
     */
    void cancel();
}

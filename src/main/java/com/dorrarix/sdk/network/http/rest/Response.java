/*
 * Immutable HTTP reply holding the status, the headers and one converted body. perform fills
 * success for a 2xx status and failure otherwise, so one of the two is set and the other is null.
 */
package com.dorrarix.sdk.network.http.rest;

import com.dorrarix.sdk.network.http.Headers;

/**
 * HTTP reply: status, headers, and the converted body as success (2xx) or failure (any other
 * status).
 */
public class Response<S, F>
{
    private final int code;
    private final Headers headers;
    private final S success;
    private final F failure;

    public Response(int code, Headers headers, S success, F failure)
    {
        this.code = code;
        this.headers = headers;
        this.success = success;
        this.failure = failure;
    }

    /**
     * Uses the same 200–299 range as perform, so this is true exactly when getSuccess holds the
     * body.
     */
    public boolean isSuccessful()
    {
        return code >= 200 && code < 300;
    }

    public S getSuccess()
    {
        return success;
    }

    public F getFailure()
    {
        return failure;
    }

    public int getCode()
    {
        return code;
    }

    public Headers getHeaders()
    {
        return headers;
    }
}

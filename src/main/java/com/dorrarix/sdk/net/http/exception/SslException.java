package com.dorrarix.sdk.net.http.exception;

import java.io.IOException;

/**
 * The HTTP layer's type for a failed TLS handshake or certificate check. None of these types extends another, because callers test them
 * in turn.
 */
public class SslException extends IOException
{
    public SslException(Throwable cause)
    {
        super(cause);
    }
}

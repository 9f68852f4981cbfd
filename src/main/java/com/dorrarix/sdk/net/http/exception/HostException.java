package com.dorrarix.sdk.net.http.exception;

import java.io.IOException;

/**
 * The HTTP layer's type for a host name that does not resolve. None of these types extends another, because callers test them
 * in turn.
 */
public class HostException extends IOException
{
    public HostException(Throwable cause)
    {
        super(cause);
    }
}

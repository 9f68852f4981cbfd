package com.dorrarix.sdk.net.http.exception;

import java.io.IOException;

/**
 * The HTTP layer's type for a transport failure that no other type here names. None of these types extends another, because callers test them
 * in turn.
 */
public class NetworkException extends IOException
{
    public NetworkException(Throwable cause)
    {
        super(cause);
    }
}

package com.dorrarix.sdk.net.http.exception;

import java.io.IOException;

/**
 * The HTTP layer's type for a connection that is refused or times out. None of these types extends another, because callers test them
 * in turn.
 */
public class ConnectException extends IOException
{
    public ConnectException(Throwable cause)
    {
        super(cause);
    }
}

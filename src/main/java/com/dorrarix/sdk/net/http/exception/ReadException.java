package com.dorrarix.sdk.net.http.exception;

import java.io.IOException;

/**
 * The HTTP layer's type for a failure while reading the reply. None of these types extends another, because callers test them
 * in turn.
 */
public class ReadException extends IOException
{
    public ReadException(Throwable cause)
    {
        super(cause);
    }
}

package com.dorrarix.sdk.net.http.exception;

import java.io.IOException;

/**
 * The HTTP layer's type for a failure while sending the request body. None of these types extends another, because callers test them
 * in turn.
 */
public class WriteException extends IOException
{
    public WriteException(Throwable cause)
    {
        super(cause);
    }
}

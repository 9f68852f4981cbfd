package com.dorrarix.sdk.net.http.exception;

import java.io.IOException;

/**
 * The HTTP layer's type for a URL that cannot be opened. None of these types extends another, because callers test them
 * in turn.
 */
public class UrlException extends IOException
{
    public UrlException(Throwable cause)
    {
        super(cause);
    }
}

package com.dorrarix.sdk.net.http.exception;

import java.io.IOException;

/**
 * The HTTP layer's type for a reply body that cannot be converted. None of these types extends another, because callers test them
 * in turn.
 */
public class ParseException extends IOException
{
    public ParseException(Throwable cause)
    {
        super(cause);
    }
}

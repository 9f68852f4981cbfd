package com.dorrarix.sdk.network.http;

import java.util.List;
import java.util.Map;

/**
 * Header fields of an HTTP reply, as the connection gave them.
 */
public class Headers
{
    private final Map<String, List<String>> fields;

    public Headers(Map<String, List<String>> fields)
    {
        this.fields = fields;
    }
}

package com.android.volley;

import java.util.Map;

/**
 * Listener for both outcomes of an IDRequest. The response headers are set before the response
 * is parsed, so onResponse and onErrorResponse can read them.
 */
public abstract class ResponseListener<T> implements Response.Listener<T>, Response.ErrorListener {
    /**
     * Stays null until setResponseHeaders runs, so a listener called before that sees null.
     */
    protected Map<String, String> responseHeaders;

    public void setResponseHeaders(Map<String, String> headers) {
        this.responseHeaders = headers;
    }
}

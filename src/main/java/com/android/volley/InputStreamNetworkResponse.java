package com.android.volley;

import java.io.InputStream;
import java.util.Map;

/**
 * A NetworkResponse whose body is handed on unread as a stream, for InputStreamRequests.
 */
public class InputStreamNetworkResponse extends NetworkResponse {
    /** The response body. */
    public final InputStream ins;

    /**
     * Stores ins unread beside data; nothing in this class reads or closes the stream.
     */
    public InputStreamNetworkResponse(int statusCode, byte[] data, InputStream ins, Map<String, String> headers, boolean notModified) {
        super(statusCode, data, headers, notModified);
        this.ins = ins;
    }
}

package com.android.volley.toolbox;

import com.android.volley.InputStreamNetworkResponse;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

/**
 * A request that reads the response body at a given URL as an InputStream.
 */
public abstract class InputStreamRequest<T> extends Request<T> {

    /**
     * Creates a new input stream request.
     * @param method the HTTP method to use
     * @param url URL to fetch
     * @param errorListener Error listener
     */
    public InputStreamRequest(int method, String url, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        // Caching is off, presumably because a response stream can only be read once.
        setShouldCache(false);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // This needs the network layer to deliver an InputStreamNetworkResponse. Any other kind
        // throws ClassCastException.
        return parseNetworkResponse((InputStreamNetworkResponse)response);
    }

    protected abstract Response<T> parseNetworkResponse(InputStreamNetworkResponse response);
}

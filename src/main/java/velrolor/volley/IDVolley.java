/*
 * A lazily created singleton that holds one started RequestQueue and one ImageLoader. The queue is
 * backed by a disk cache in the "volley" folder of the app's cache directory. The ImageLoader
 * keeps bitmaps in a small in-memory LRU. For each request StreamNetwork chooses what to do: an
 * InputStreamRequest gets the live response stream on a 2xx or 304 status, while an error status
 * has its body read into bytes and thrown as ServerError. Any IOException becomes a NetworkError.
 * Every other request goes through BasicNetwork unchanged. Callers add requests with
 * addToRequestQueue and load images through getImageLoader.
 */
package velrolor.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.InputStreamNetworkResponse;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.InputStreamRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * The one Volley request queue and image loader shared by all 'Data Fetching' classes. Its
 * network hands an InputStreamRequest the response body as a stream (an
 * InputStreamNetworkResponse) and every other request, such as the image loader's, its bytes.
 */
public class IDVolley {
    private static IDVolley instance;
    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;

    private IDVolley(Context context) {
        requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")), new StreamNetwork());
        // The queue is started here, so requests added later run without any further call.
        requestQueue.start();
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // sizeOf is not overridden, so the 20 counts entries: at most 20 bitmaps are kept,
            // whatever their size in bytes.
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Synchronized so two threads cannot both build a queue. Only the Context of the first call is
     * used; Contexts passed later are ignored.
     */
    public static synchronized IDVolley getInstance(Context context) {
        if (instance == null) {
            instance = new IDVolley(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    private static class StreamNetwork extends BasicNetwork {
        StreamNetwork() {
            super(new HurlStack());
        }

        @Override
        public NetworkResponse performRequest(Request<?> request) throws VolleyError {
            if (!(request instanceof InputStreamRequest)) {
                return super.performRequest(request);
            }
            try {
                HttpResponse response = mHttpStack.performRequest(request, new HashMap<String, String>());
                int status = response.getStatusLine().getStatusCode();
                Map<String, String> headers = convertHeaders(response.getAllHeaders());
                // A response without an entity gets an empty stream, so the consumer never
                // receives a null stream.
                InputStream ins = response.getEntity() != null ? response.getEntity().getContent() : new ByteArrayInputStream(new byte[0]);
                // && binds tighter than ||, so this means any 2xx status or 304. The bytes
                // argument is null and the open stream is handed on. The last flag is true only
                // for 304.
                if (status >= 200 && status <= 299 || status == HttpStatus.SC_NOT_MODIFIED) {
                    return new InputStreamNetworkResponse(status, null, ins, headers, status == HttpStatus.SC_NOT_MODIFIED);
                }
                // An error body is delivered on the main thread, so it is read here and kept.
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Reads in 8 KB chunks until -1. A 20000-byte body, for example, takes three reads
                // that return data.
                for (int n; (n = ins.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                ins.close();
                // The error body is given twice, as bytes and as a new stream over its own copy of
                // them.
                NetworkResponse error = new InputStreamNetworkResponse(status, body.toByteArray(), new ByteArrayInputStream(body.toByteArray()), headers, false);
                throw new ServerError(error);
            } catch (IOException e) {
                // A failure to connect, or to read the error body, becomes a NetworkError.
                throw new NetworkError(e);
            }
        }
    }
}

/*
 * Checks that ADataFetcher's JSON requests get their reply through IDVolley as a stream parsed
 * into the reply type, with response headers readable from the listener. It also checks that a
 * failing status reaches onErrorResponse with the body still readable. A local server on a free
 * port echoes each request's method and body as JSON, answering 200 on /ok and 500 elsewhere.
 * Replies come through the main looper, so the test idles it until both listeners have fired.
 */
package velrolor.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.InputStreamNetworkResponse;
import com.android.volley.ResponseListener;
import com.android.volley.VolleyError;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import velrolor.helpers.Helpers;

/** IDVolley's network hands an IDRequest its response body as a stream, errors as a kept body. */
@RunWith(RobolectricTestRunner.class)
public class IDVolleyStreamTest extends ADataFetcher {

    static class Reply {
        String echo;
        int errCode;
    }

    @Test
    public void responseBodyReachesTheRequestAsAStream() throws Exception {
        // Port 0 lets the system pick a free port, read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                String body = Helpers.inputStreamAsString(ex.getRequestBody()).trim();
                boolean ok = ex.getRequestURI().getPath().equals("/ok");
                // Double quotes in the body become apostrophes so the echo stays a valid JSON
                // string; errCode is 0 on /ok and 7 on any other path.
                byte[] reply = ("{\"echo\":\"" + ex.getRequestMethod() + " " + body.replace("\"", "'") + "\",\"errCode\":" + (ok ? 0 : 7) + "}").getBytes("UTF-8");
                ex.getResponseHeaders().add("X-Test", "yes");
                ex.sendResponseHeaders(ok ? 200 : 500, reply.length);
                ex.getResponseBody().write(reply);
                ex.close();
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            init(RuntimeEnvironment.getApplication());
            final List<Object> results = new ArrayList<Object>();
            final List<String> headers = new ArrayList<String>();
            ResponseListener<Reply> listener = new ResponseListener<Reply>() {
                @Override
                public void onResponse(Reply reply) {
                    // The X-Test header is read from responseHeaders inside the success callback.
                    headers.add(responseHeaders.get("X-Test"));
                    results.add(reply);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    results.add(error);
                }
            };
            HashMap<String, Object> post = new HashMap<String, Object>();
            post.put("name", "lamp");
            // The map is sent as a JSON body, which the echo shows as {'name':'lamp'}.
            requestJson(POST, Reply.class, url + "/ok", null, post, listener);
            requestJson(GET, Reply.class, url + "/fail", null, null, listener);
            // Up to 1000 rounds of 10 ms, about ten seconds, each running whatever the main looper
            // has queued.
            for (int i = 0; i < 1000 && results.size() < 2; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(2, results.size());
            // The two requests may finish in either order, so the reply and the error are picked
            // out by type.
            Reply reply = (Reply) (results.get(0) instanceof Reply ? results.get(0) : results.get(1));
            VolleyError error = (VolleyError) (results.get(0) instanceof Reply ? results.get(1) : results.get(0));
            assertEquals("POST {'name':'lamp'}", reply.echo);
            assertEquals("yes", headers.get(0));
            assertEquals(500, error.networkResponse.statusCode);
            // The error keeps the response body as a stream, still holding the server's errCode 7.
            assertTrue(Helpers.inputStreamAsString(((InputStreamNetworkResponse) error.networkResponse).ins).contains("\"errCode\":7"));
        } finally {
            server.stop(0);
        }
    }
}

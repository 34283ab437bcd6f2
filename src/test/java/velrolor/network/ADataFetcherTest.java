/*
 * Drives ADataFetcher's protected request helpers against a local HTTP server. The server echoes
 * each request's method, Content-Type, Accept, X-Key header and body, so the assertions read back
 * what each helper sent. Every reply or error lands in one map under the request's name, and the
 * test waits until all four names are there before checking. A second test checks how
 * combinedString treats doubled brackets and numbered placeholders.
 */
package velrolor.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.ParseError;
import com.android.volley.ResponseListener;
import com.android.volley.VolleyError;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import velrolor.LocalServer;

/** The request helpers send their body and Accept by their request and response types and read the reply as text or JSON. */
@RunWith(RobolectricTestRunner.class)
public class ADataFetcherTest extends ADataFetcher {

    /**
     * Target of the JSON replies; its one field matches the key the server writes.
     */
    static class Reply {
        String echo;
    }

    private final Map<String, Object> results = new HashMap<String, Object>();

    /**
     * Stores the reply, or the error, under the given name, so the map size counts finished
     * requests of either outcome.
     */
    private <T> ResponseListener<T> into(final String name) {
        return new ResponseListener<T>() {
            @Override
            public void onResponse(T response) {
                results.put(name, response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                results.put(name, error);
            }
        };
    }

    /**
     * A one-entry map used as a request body.
     */
    private static HashMap<String, Object> post(String key, Object value) {
        HashMap<String, Object> post = new HashMap<String, Object>();
        post.put(key, value);
        return post;
    }

    @Test
    public void helpersSendAndReadTheirTypes() throws Exception {
        // The /json path wraps the echo as a JSON object, /html answers with markup that is not
        // JSON, and any other path returns the bare echo.
        HttpServer server = LocalServer.start((ex, body) -> {
            Headers in = ex.getRequestHeaders();
            String echo = ex.getRequestMethod() + "|" + in.getFirst("Content-Type") + "|" + in.getFirst("Accept") + "|" + in.getFirst("X-Key") + "|" + body;
            String path = ex.getRequestURI().getPath();
            return path.equals("/json") ? "{\"echo\":\"" + echo + "\"}" : path.equals("/html") ? "<html>" : echo;
        });
        try {
            String url = LocalServer.url(server);
            init(RuntimeEnvironment.getApplication());
            requestHttpJson(POST, Reply.class, url + "/json", headers("X-Key", 7), post("name", "Pole 7"), this.<Reply>into("httpJson"));
            requestPlain(PUT, String.class, url + "/text", null, post("note", "on at dusk"), this.<String>into("plain"));
            requestHttp(GET, String.class, url + "/text", null, null, this.<String>into("http"));
            requestPlainJson(POST, Reply.class, url + "/html", null, post("note", "x"), this.<Reply>into("html"));
            LocalServer.waitFor("the replies", () -> results.size() == 4);

            assertEquals("POST|application/x-www-form-urlencoded; charset=utf-8|application/json; charset=utf-8|7|name=Pole+7",
                    ((Reply) results.get("httpJson")).echo);
            // The text helpers give back the reply followed by a newline, which the echo itself
            // lacks.
            assertEquals("PUT|text/plain; charset=utf-8|text/plain; charset=utf-8|null|on at dusk\n", results.get("plain"));
            assertEquals("GET|null|application/x-www-form-urlencoded; charset=utf-8|null|\n", results.get("http"));
            // a reply that is not the JSON asked for reaches onErrorResponse
            assertTrue(results.get("html") instanceof ParseError);
            // With a key and no value, headers gives null.
            assertNull(headers("X-Key"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void combinedStringKeepsEscapedBracketsAndFillsPlaceholders() {
        // Doubled brackets stand for single ones; an argument with no placeholder to fill is left
        // unused.
        assertEquals("a <b> c", combinedString("a <<b>> c", "X"));
        // The first << becomes <, then <0> takes X and <1> takes Y.
        assertEquals("<X and Y", combinedString("<<<0> and <1>", "X", "Y"));
    }
}

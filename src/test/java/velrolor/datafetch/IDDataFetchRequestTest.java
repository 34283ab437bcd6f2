/*
 * Checks how IDHelper.validateRequestParams judges a parameter set against its own rules and the
 * request mode, and how IDAsyncDataFetcherContent turns params into a URL query and a JSON body.
 * The second part checks the escaping and percent-encoding applied to text values, and what a set
 * body or an existing query changes. A last test pushes a request through the shared
 * IDAsyncDataFetcherQueue to a local server whose reply is deflate-compressed. It checks that the
 * delegate receives the inflated bytes.
 */
package velrolor.datafetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.zip.DeflaterOutputStream;

import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import json.login.LoginRequestParams;
import json.luminairePut.LuminairePutRequestParams;
import velrolor.LocalServer;
import velrolor.datafetch.IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode;
import velrolor.datafetch.IDParam.IDParamRequestType;
import velrolor.datafetch.IDParam.IDParamType;

/** What a request may carry, how its GET query and POST body are built from its params, and a deflated reply read through the queue. */
@RunWith(RobolectricTestRunner.class)
public class IDDataFetchRequestTest {

    @Test
    public void requestParamsAreCheckedAgainstTheirRulesAndMode() {
        // Both classes carry their own rules; three filled values pass as PUT and a login code
        // passes as GET.
        assertTrue(IDHelper.validateRequestParams(new LuminairePutRequestParams("s1", "AA:BB", "me"), AsyncDataFetcherRequestMode.PUT));
        assertTrue(IDHelper.validateRequestParams(new LoginRequestParams("1234"), AsyncDataFetcherRequestMode.GET));
        // a required param left empty, an unknown param
        assertFalse(IDHelper.validateRequestParams(new LuminairePutRequestParams("s1", "", "me"), AsyncDataFetcherRequestMode.PUT));
        LoginRequestParams unknown = new LoginRequestParams("1234");
        unknown.addParam("extra", "x", IDParamType.STRING, IDParamRequestType.GET);
        // "extra" is not among the login params' rules, so adding it makes the whole set invalid.
        assertFalse(IDHelper.validateRequestParams(unknown, AsyncDataFetcherRequestMode.GET));
        // a body together with params, and a body outside POST/PUT
        LoginRequestParams both = new LoginRequestParams("1234");
        both.setPostBody("{}");
        // A body and params together are refused even in POST mode, where a body alone is allowed.
        assertFalse(IDHelper.validateRequestParams(both, AsyncDataFetcherRequestMode.POST));
        LuminairePutRequestParams body = new LuminairePutRequestParams("s1", "AA:BB", "me");
        // Clearing the params leaves only the body, so the outcome depends on the mode alone:
        // refused as GET, accepted as POST.
        body.setParams(new ArrayList<IDParam>());
        body.setPostBody("{\"a\":1}");
        assertFalse(IDHelper.validateRequestParams(body, AsyncDataFetcherRequestMode.GET));
        assertTrue(IDHelper.validateRequestParams(body, AsyncDataFetcherRequestMode.POST));
    }

    @Test
    public void getQueryAndPostBodyAreBuiltFromTheirOwnParams() throws Exception {
        // One param per request type and value type, so the query and the body can each be seen to
        // pick only their own.
        ArrayList<IDParam> params = new ArrayList<IDParam>();
        params.add(new IDParam("login", "12-34", IDParamType.STRING, IDParamRequestType.GET));
        params.add(new IDParam("Name", "a\"b\\c", IDParamType.STRING, IDParamRequestType.POST));
        params.add(new IDParam("Height", 7, IDParamType.INT, IDParamRequestType.BOTH));
        params.add(new IDParam("On", true, IDParamType.BOOL, IDParamRequestType.POST));
        // A null value, which the expected body shows is left out.
        params.add(new IDParam("Skip", null, IDParamType.STRING, IDParamRequestType.POST));
        params.add(new IDParam("page", 2, IDParamType.INT, IDParamRequestType.GET));
        IDAsyncDataFetcherContent content = new IDAsyncDataFetcherContent("http://h/api/x", IDDataController.IDDataControllerDataType.JSON,
                "x", IDAsyncDataFetcherContent.AsyncDataFetcherQueuePriority.LOW, null, params, "", AsyncDataFetcherRequestMode.POST);

        // Only the GET params appear, in the order added; Height, marked BOTH, is absent from the
        // query but present in the body.
        assertEquals("http://h/api/x?login=12-34&page=2", content.getUrlConnection());
        // Strings are quoted with their quote and backslash escaped, while the int and bool are
        // written bare.
        assertEquals("{\"Name\":\"a\\\"b\\\\c\",\"Height\":7,\"On\":true}", content.getPostString());
        ArrayList<IDParam> headers = new ArrayList<IDParam>();
        headers.add(new IDParam("content-type", "text/plain", IDParamType.STRING, IDParamRequestType.HEADER));
        content.setHeaders(headers);
        // A header param named content-type sets the entity's content type, and the entity's text
        // is the same JSON as the post string.
        assertEquals("text/plain", content.getEntity().getContentType().getValue());
        assertEquals(content.getPostString(), EntityUtils.toString(content.getEntity()));

        // a URL that already has a query keeps it as it is; a set body replaces the params
        IDAsyncDataFetcherContent given = new IDAsyncDataFetcherContent("http://h/api/x?login=1", IDDataController.IDDataControllerDataType.JSON,
                "x", IDAsyncDataFetcherContent.AsyncDataFetcherQueuePriority.LOW, null, params, "", AsyncDataFetcherRequestMode.POST);
        given.setPostBody("[1]");
        // The URL already has a query, so the GET params are not appended to it.
        assertEquals("http://h/api/x?login=1", given.getUrlConnection());
        // A set body wins over the POST params and is sent unchanged.
        assertEquals("[1]", given.getPostString());
    }

    @Test
    public void textIsEncodedForTheQueryAndTheBodyAndAPlainRequestIsValidated() throws Exception {
        ArrayList<IDParam> params = new ArrayList<IDParam>();
        params.add(new IDParam("name", "Pole 7 & 8=ø", IDParamType.STRING, IDParamRequestType.GET));
        params.add(new IDParam("Note", "line 1\nline 2\tend", IDParamType.STRING, IDParamRequestType.POST));
        IDAsyncDataFetcherContent content = new IDAsyncDataFetcherContent("http://h/api/x", IDDataController.IDDataControllerDataType.JSON,
                "x", IDAsyncDataFetcherContent.AsyncDataFetcherQueuePriority.LOW, null, params, "", AsyncDataFetcherRequestMode.POST);
        // Space becomes %20 rather than +, & and = are escaped, and ø is written as its two UTF-8
        // bytes.
        assertEquals("http://h/api/x?name=Pole%207%20%26%208%3D%C3%B8", content.getUrlConnection());
        // Newline and tab inside a body string are written as the JSON escapes \n and \t.
        assertEquals("{\"Note\":\"line 1\\nline 2\\tend\"}", content.getPostString());

        // a plain IDRequestParams has no rules, so its param is refused
        IDRequestParams plain = new IDRequestParams();
        plain.addParam("login", "1234", IDParamType.STRING, IDParamRequestType.GET);
        assertFalse(IDHelper.validateRequestParams(plain, AsyncDataFetcherRequestMode.GET));
    }

    @Test
    public void deflatedReplyIsDeliveredInflated() throws Exception {
        HttpServer server = LocalServer.start((ex, body) -> {
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            // The reply is compressed with zlib deflate and labelled with Content-Encoding:
            // deflate, and the handler writes headers and body itself.
            DeflaterOutputStream out = new DeflaterOutputStream(packed);
            out.write("{\"ok\":true}".getBytes("UTF-8"));
            out.close();
            ex.getResponseHeaders().add("Content-Encoding", "deflate");
            ex.sendResponseHeaders(200, packed.size());
            ex.getResponseBody().write(packed.toByteArray());
            return "";
        });
        // A one-slot array that the anonymous delegate can set; it stays null until either
        // callback runs, which is what the wait below tests.
        final byte[][] got = new byte[1][];
        try {
            IDAsyncDataFetcherQueue.getInstance().push(new IDAsyncDataFetcherContent(LocalServer.url(server) + "/x", IDDataController.IDDataControllerDataType.JSON,
                    "x", IDAsyncDataFetcherContent.AsyncDataFetcherQueuePriority.LOW, new IDDownloadDelegateI() {
                        public void onProgressUpdate(IDAsyncDataFetcherContent c, int progress, String viewTag) { }
                        public void OnSucces(IDAsyncDataFetcherContent c) { got[0] = c.getFileData(); }
                        // Failure sets an empty array so the wait ends and the assertion below
                        // reports a mismatch instead of a timeout.
                        public void OnFail(IDAsyncDataFetcherContent c) { got[0] = new byte[0]; }
                    }));
            LocalServer.waitFor("the reply", () -> got[0] != null);
            // The bytes handed to OnSucces are the decompressed JSON, not the deflated stream.
            assertEquals("{\"ok\":true}", new String(got[0], "UTF-8"));
        } finally {
            server.stop(0);
        }
    }
}

package velrolor.network;

import android.content.Context;

import com.android.volley.IDRequest;
import com.android.volley.Request;
import com.android.volley.ResponseListener;
import com.google.gson.Gson;

import velrolor.volley.IDVolley;

import java.util.HashMap;

/**
 * Base class for 'Data Fetching' objects. Creates a singleton IDVolley object
 * to be used by all 'Data Fetching' classes. Provides several static methods
 * to create IDRequests and submit them to IDVolley.
 */

public class ADataFetcher {

    /**
     * Same value as Volley's own DEPRECATED_GET_OR_POST constant, so it can be passed anywhere a
     * Request.Method value is expected.
     */
    protected static final int DEPRECATED_GET_OR_POST = Request.Method.DEPRECATED_GET_OR_POST;
    protected static final int GET                    = Request.Method.GET;
    protected static final int POST                   = Request.Method.POST;
    protected static final int PUT                    = Request.Method.PUT;
    protected static final int DELETE                 = Request.Method.DELETE;
    protected static final int HEAD                   = Request.Method.HEAD;
    protected static final int OPTIONS                = Request.Method.OPTIONS;
    protected static final int TRACE                  = Request.Method.TRACE;
    protected static final int PATCH                  = Request.Method.PATCH;

    /**
     * One Gson instance shared by every fetcher, used only by toMap.
     */
    private static Gson gson = new Gson();

    /**
     * Stays null until init runs, and every request method dereferences it, so init must come
     * first.
     */
    private static IDVolley volley;
    /**
     * Initialize the 'volley' object. This must be called before calling any other method.
     * @param context Context
     */
    public static void init(Context context) { volley = IDVolley.getInstance(context); }

    /** Take an object and try to convert it into another object of type T. */
    protected static <T> T toMap(Object object, Class<T> dataClass) {
        // Converts by serializing to JSON and parsing it back, so only what Gson can map survives.
        // Fields absent from dataClass are dropped.
        return gson.fromJson(gson.toJson(object), dataClass);
    }

    /**
     * Creates a request and passes it to the IDVolley queue, using the PLAIN type
     * for both IDRequest type arguments.
     *
     * @param method    The request method constant
     * @param dataClass Class object of data type T
     * @param url       The url to send the request
     * @param onSuccess The response callback
     */
    protected static <T> void requestPlain(int method, Class<T> dataClass, String url, HashMap<String, String> headers, HashMap<String, Object> postValue, ResponseListener<T> onSuccess) {
        // Both IDRequest type arguments are PLAIN here. The other request helpers differ only in
        // this pair.
        IDRequest<T> request = new IDRequest<>(IDRequest.Type.PLAIN, IDRequest.Type.PLAIN, method, dataClass, url, headers, postValue, onSuccess);
        volley.addToRequestQueue(request);
    }

    /**
     * Creates a request and passes it to the IDVolley queue, using the HTTP type
     * for both IDRequest type arguments.
     *
     * @param method     The request method constant
     * @param dataClass  Class object of data type T
     * @param url        The url to send the request
     * @param postValues HashMap of key/value pairs to be sent.
     * @param onSuccess  The response callback
     */
    protected static <T> void requestHttp(int method, Class<T> dataClass, String url, HashMap<String, String> headers, HashMap<String, Object> postValues, ResponseListener<T> onSuccess) {
        IDRequest<T> request = new IDRequest<>(IDRequest.Type.HTTP, IDRequest.Type.HTTP, method, dataClass, url, headers, postValues, onSuccess);
        volley.addToRequestQueue(request);
    }

    protected static <T> void requestJson(int method, Class<T> dataClass, String url, HashMap<String, String> headers, HashMap<String, Object> postValues, ResponseListener<T> onSuccess) {
        IDRequest<T> request = new IDRequest<>(IDRequest.Type.JSON, IDRequest.Type.JSON, method, dataClass, url, headers, postValues, onSuccess);
        volley.addToRequestQueue(request);
    }

    /**
     * The two type arguments differ here: HTTP first, JSON second.
     */
    protected static <T> void requestHttpJson(int method, Class<T> dataClass, String url, HashMap<String, String> headers, HashMap<String, Object> postValues, ResponseListener<T> onSuccess) {
        IDRequest<T> request = new IDRequest<>(IDRequest.Type.HTTP, IDRequest.Type.JSON, method, dataClass, url, headers, postValues, onSuccess);
        volley.addToRequestQueue(request);
    }

    protected static <T> void requestPlainJson(int method, Class<T> dataClass, String url, HashMap<String, String> headers, HashMap<String, Object> postValues, ResponseListener<T> onSuccess) {
        IDRequest<T> request = new IDRequest<>(IDRequest.Type.PLAIN, IDRequest.Type.JSON, method, dataClass, url, headers, postValues, onSuccess);
        volley.addToRequestQueue(request);
    }

    /**
     * A null argument throws NullPointerException.
     */
    protected static String string(Object object) { return object.toString(); }

    /**
     * Takes a variable number of parameters and attempts to convert them to a HashMap where
     * adjacent pairs are key/value.
     * EXAMPLE_1: headers() == null
     * EXAMPLE_2: headers(1,2) == {"1":"2"}
     * EXAMPLE 3: headers(1,"FOO", "BAR", 1.0) == {"1":"FOO", "BAR":"1.0"}
     * @param items Items to be put in the HashMap
     * @return HashMap of keys and values
     */
    protected static HashMap<String, String> headers(Object ... items) {
        HashMap<String, String> headers = null;

        // An empty or odd-length list yields null rather than a partial map, e.g. headers(1,2,3)
        // == null.
        if (items.length != 0 && items.length % 2 == 0) {
            headers = new HashMap<>();

            // Keys and values go through toString, so a null item throws. A repeated key keeps its
            // last value.
            for (int i = 0; i < items.length; i+=2)
                headers.put(items[i].toString(), items[i+1].toString());
        }

        return headers;
    }

    /**
     * Returns a formatted string of the format and arguments provided.
     * EXAMPLE: combinedString("Test1 <0> Test3", "Test 2") = "Test1 Test 2 Test3"
     * @param format Formatted string. Each '<...>' placeholder is replaced by the next argument
     *               in order; '<<' and '>>' stand for literal brackets.
     * @param items Arguments to replace the placeholders.
     * @return Formatted string.
     */
    protected static String combinedString(String format, Object ... items) {
        // Copies the text between placeholders, turning doubled brackets back into single ones,
        // and substitutes one item per '<...>'.
        String output = "";
        int begin = 0;
        int previous = 0;
        int index = 0;

        while (true) {
            begin = format.indexOf('<', begin);
            if (begin < 0) break;

            // Skips '<<' pairs so an escaped bracket is not read as the start of a placeholder.
            while (begin + 1 < format.length() && format.charAt(begin + 1) == '<')
                begin += 2;
            if (begin >= format.length() || format.charAt(begin) != '<') continue;

            output += format.substring(previous, begin).replace("<<", "<").replace(">>", ">");
            previous = begin;
            begin = format.indexOf('>', begin);

            // Skips '>>' pairs so the placeholder ends at a single '>'.
            while (begin >= 0 && begin + 1 < format.length() && format.charAt(begin + 1) == '>')
                begin += 2;

            // A '<' with no closing '>' stops the substitution; the rest is kept as text.
            if (begin == -1) {
                break;
            }

            previous = begin+1;
            // Items are consumed in order, and the text inside the brackets is ignored. "Test1 <0>
            // Test3" with "Test 2" gives "Test1 Test 2 Test3". Fewer items than placeholders
            // throws ArrayIndexOutOfBoundsException.
            output += items[index++].toString();
        }

        return output + format.substring(previous).replace("<<", "<").replace(">>", ">");
    }

}

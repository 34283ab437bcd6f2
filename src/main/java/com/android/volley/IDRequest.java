/*
 * A Volley request that turns a post-data map into a body as plain text, form-encoded pairs or
 * JSON, depending on the request Type. It sets the Accept header from the response Type. It reads
 * the streamed response either with Gson into the given class or as a string. The constructor
 * builds the body and headers once, and getBody, getBodyContentType and getHeaders return that
 * stored state. redirect only changes what getUrl returns afterwards.
 */
package com.android.volley;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.InputStreamRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import velrolor.helpers.Helpers;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class IDRequest<T> extends InputStreamRequest<T> {
	protected static final String PROTOCOL_CHARSET = "utf-8";
	private static final String PROTOCOL_CONTENT_TYPE_JSON = String.format("application/json; charset=%s", PROTOCOL_CHARSET);
	private static final String PROTOCOL_CONTENT_TYPE_PLAIN = String.format("text/plain; charset=%s", PROTOCOL_CHARSET);
	private static final String PROTOCOL_CONTENT_TYPE_HTTP = String.format("application/x-www-form-urlencoded; charset=%s", PROTOCOL_CHARSET);

	public enum Type
	{
		PLAIN,
		HTTP,
		JSON
	}

	private final Class<T> clazz;
	private final Map<String, String> headers;
	private final ResponseListener<T> listener;
	private final Type requestType, responseType;
	private String redirect;
	private final String requestBody;
	private static final Gson gson = new Gson();

	public void redirect(String url)
	{
		this.redirect = (this.redirect==null || url.startsWith("http") || !this.redirect.startsWith("http")) ? url: this.redirect + url;
	}

	public IDRequest(final Type requestType, final Type responseType, final int method, final Class<T> clazz, final String url, final Map<String, String> headers, final HashMap<String, Object> postData, final ResponseListener<T> listener) {
		super(method, url, listener);
		this.clazz = clazz;
		this.headers = headers==null ? new HashMap<String, String>(): headers;
		this.listener = listener;
		this.requestType = requestType;
		this.responseType = responseType;
		// PLAIN sends only the string value under whichever key the map's iterator yields first.
		// HTTP yields null, and so no body, for an empty map.
		this.requestBody = postData!=null ? (
			requestType==Type.PLAIN ?  postData.get(postData.keySet().iterator().next()).toString(): (
			requestType==Type.HTTP ? httpParam(postData): (
			gson.toJson(postData)
		))): null;

		// A caller-supplied headers map gets the Accept entry written into it directly.
		switch (responseType) {
			case PLAIN: this.headers.put("Accept", PROTOCOL_CONTENT_TYPE_PLAIN); break;
			case HTTP:  this.headers.put("Accept", PROTOCOL_CONTENT_TYPE_HTTP); break;
			case JSON:
			default: this.headers.put("Accept", PROTOCOL_CONTENT_TYPE_JSON);
		}
	}

	@Override
	public String getUrl() {
		return redirect==null ? super.getUrl(): (redirect.startsWith("http") ? redirect: (super.getUrl() + redirect));
	}

	private String httpParam(Object data)
	{
		String postData = null;
		if (data!=null && data instanceof HashMap && ((HashMap)data).size()!=0)
		{
			HashMap<String, Object> dData = (HashMap<String, Object>) data;
			postData = "";
			for (String key: dData.keySet())
			{
				Object obj = dData.get(key);
				try {
					// Values are URL-encoded as UTF-8 but keys are not, and pairs are joined with
					// '&'. For example, {a: "x y"} becomes "a=x+y".
					postData += ((postData.length()==0?"":"&") + key + '=' + URLEncoder.encode(obj.toString(), PROTOCOL_CHARSET));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return postData;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return headers!=null ? headers: super.getHeaders();
	}

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}

	@Override
	protected Response<T> parseNetworkResponse(InputStreamNetworkResponse response) {
		// The listener receives the headers before parsing, so it gets them even when parsing
		// fails.
		listener.setResponseHeaders(response.headers);
		Response<T> parsed;
		try {
			switch (responseType) {
				case JSON:
					parsed = Response.success(gson.fromJson(new InputStreamReader(response.ins), clazz), HttpHeaderParser.parseCacheHeaders(response));
					break;
				default:
					// Every non-JSON response type reads the whole stream as a string and casts it
					// to T.
					parsed = Response.success((T)Helpers.inputStreamAsString(response.ins), HttpHeaderParser.parseCacheHeaders(response));
			}

		} catch  (JsonSyntaxException e) {
			parsed = Response.error(new ParseError(e));
		} catch (IOException e) {
			parsed = Response.error(new ParseError(e));
		}

		return parsed;
	}

	@Override
	public String getBodyContentType() {
		switch (requestType)
		{
			case JSON:  return PROTOCOL_CONTENT_TYPE_JSON;
			case PLAIN: return PROTOCOL_CONTENT_TYPE_PLAIN;
			case HTTP:  return PROTOCOL_CONTENT_TYPE_HTTP;
			default: return PROTOCOL_CONTENT_TYPE_JSON;
		}
	}

	@Override
	public byte[] getBody() {
		try {
			// This is null when no post data was passed.
			return requestBody == null ? null : requestBody.getBytes(PROTOCOL_CHARSET);
		} catch (UnsupportedEncodingException uee) {
			VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, PROTOCOL_CHARSET);
			return null;
		}
	}
}

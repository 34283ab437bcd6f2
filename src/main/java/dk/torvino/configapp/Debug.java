/*
 * Logs raw JSON traffic from the socket client at debug level under one tag; the view setup hook
 * does nothing.
 */
package dk.torvino.configapp;

import android.app.Activity;
import android.util.Log;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class Debug {
	
	final static boolean DEBUG_ON = false;
	final static boolean JSON_POPUP = false;
	
	static TextView textView;
	
	public static void initDebugView(Activity act) {
	}

	public static void jsonReceived(String json) {
		Log.d("iDeal", json);
	}
	
	public static void jsonSent(String json) {
		Log.d("iDeal", json);
	}
	
	/**
	 * Re-indents a JSON object by two spaces; text that is not a JSON object comes back unchanged.
	 */
	private static String formattedJson(String json) {
		try {
			return (new JSONObject(json)).toString(2);
		} catch (JSONException e) {
			return json;
		}
	}
}

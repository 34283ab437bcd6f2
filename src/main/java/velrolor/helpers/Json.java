/*
 * Thin wrappers around one shared static Gson instance that serialize objects and parse JSON from
 * strings or streams into a class, a typed list or a string-keyed map. Stream variants use the
 * platform default charset and never close the stream.
 */
package velrolor.helpers;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Json {
	private final static Gson gson = new Gson();
	
	public static String toJson(Object object) {
		return gson.toJson(object);
	}
	
	public static void toJson(Object object, OutputStream outStream) {
		JsonWriter writer = new JsonWriter(new OutputStreamWriter(outStream));
		// Uses the runtime class of object, so a null object throws here; the stream is flushed
		// but left open.
		gson.toJson(object, object.getClass(), writer);
		try {
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    public static boolean isList(String json) {
        // Looks only at the first non-whitespace character; an empty or all-whitespace string
        // throws StringIndexOutOfBoundsException.
        return json.trim().charAt(0) == '[';
    }

	public static <T> T getObject(String json, Class<T> clazz) {
		return gson.fromJson(json, clazz);
	}
	
	public static <T> T getObject(InputStream inStream, Class<T> clazz) {
		return gson.fromJson(new JsonReader(new InputStreamReader(inStream)), clazz);  
	}
	
	public static <T> ArrayList<T> getList(String json, Class<T> clazz) {
		// Builds List<clazz> at runtime; Gson fills a List type with an ArrayList.
		return gson.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
	}
	
	public static <T> ArrayList<T> getList(InputStream inStream, Class<T> clazz) {
		return gson.fromJson(new JsonReader(new InputStreamReader(inStream)), TypeToken.getParameterized(List.class, clazz).getType());  
	}
	
	public static HashMap<String, Object> getMap(String json) {
		// With Object values Gson returns numbers as Double, nested objects as maps and arrays as
		// lists.
		return gson.fromJson(json, new TypeToken<HashMap<String, Object>>(){}.getType());
	}
	
	public static HashMap<String, Object> getMap(InputStream inStream) {
		return gson.fromJson(new JsonReader(new InputStreamReader(inStream)), new TypeToken<HashMap<String, Object>>() {}.getType());  
	}
}

/*
 * Reads one field of an org.json JSONObject and swallows every exception, so a missing key, wrong
 * type or null object gives a fallback: "" for strings, -1 for int, -1.0 for double, false for
 * boolean.
 */
package velrolor.helpers;

import org.json.JSONObject;

/**
 * This class contains all the functions to parse any json object  
 */
@Deprecated
public class JsonParser {
	public static String getString(JSONObject jsonObj, String entry)
	{
		String value = "";
		
		try
		{
			value = jsonObj.getString(entry);
		}
		catch (Exception e)
		{
		}
		
		return value;
	}
	
	public static int getInt(JSONObject jsonObj, String entry)
	{
		// A stored -1 and a missing field both return -1.
		int value = -1;
		
		try
		{
			value = jsonObj.getInt(entry);
		}
		catch (Exception e)
		{
		}
		
		return value;
	}
	
	public static Double getDouble(JSONObject jsonObj, String entry)
	{
		Double d = -1.0;
		
		try
		{
			d = jsonObj.getDouble(entry);
		}
		catch (Exception e)
		{
		}
		
		return d;
	}
	
	public static boolean getBoolean(JSONObject jsonObj, String entry)
	{
		boolean value = false;
		
		try
		{
			value = jsonObj.getBoolean(entry);
		}
		catch (Exception e)
		{
		}
		
		return value;
	}
}

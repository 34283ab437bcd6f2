/*
 * Reads one LuminairePicListGet object from JSON with Gson, from a string, a stream or a file, and
 * writes it back as a string or to a file. Every read stores its result in the single
 * luminairePicListGet field, and the getter and write methods use that field. A write therefore
 * outputs whatever the last successful read or setter call left there. Errors are printed and
 * reported as false, or as null from ToJsonString.
 */
package json.LuminairePicList;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import velrolor.datafetch.IDDataParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LuminairePicListGetParser implements IDDataParser 
{

	/**
	 * Replaced only after Gson returns, so a failed read leaves the previous value in place.
	 */
	private LuminairePicListGet luminairePicListGet;

	
	public LuminairePicListGet getLuminairePicListGet() 
	{
		return luminairePicListGet;
	}

	public void setLuminairePicListGet(LuminairePicListGet luminairePicListGet) 
	{
		this.luminairePicListGet = luminairePicListGet;
	}
	
// ------- Parser Methods ----------
	
	public boolean Parse(String jsonData)
	{
		boolean success;
		try
		{
			Gson gson = new Gson();
			luminairePicListGet = gson.fromJson(jsonData, LuminairePicListGet.class);
			success = true;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			success = false;
		}
		return success;
	}
	
	@Override
	public boolean Parse(InputStream jsonStream) 
	{
		boolean success;
		try
		{
			InputStreamReader inputStreamReader = new InputStreamReader(jsonStream);
		    JsonReader jsonReader = new JsonReader(inputStreamReader);
		    Gson gson = new Gson();
		    luminairePicListGet = gson.fromJson(jsonReader, LuminairePicListGet.class);
			// Closes the caller's stream after a successful read, so the stream cannot be reused
			// afterwards.
			jsonStream.close();
			success = true;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			success = false;
		}
		return success;
	}
	
	public boolean ReadFromFile(String fileLocation)
	{
		boolean success;
		try
		{
			File file = new File(fileLocation);
			// A missing path returns false at once, without opening a reader or changing the
			// field.
			if(!file.exists())
			{
				success = false;
			}
			else
			{
				
				FileReader fileReader = new FileReader(fileLocation);
				try
				{
					JsonReader jsonReader = new JsonReader(fileReader);
					Gson gson = new Gson();
					luminairePicListGet = gson.fromJson(jsonReader, LuminairePicListGet.class);
				}
				finally
				{
					// The finally block closes the file even when Gson throws, and that exception
					// still reaches the outer catch and yields false.
					fileReader.close();
				}
				success = true;
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			success = false;
		}
		
		return success;
	}
	
// ----------- Write Methods ----------------	
	
	public String ToJsonString()
	{
		String jsonResult = null;
		try
		{
			Gson gson = new Gson();
			jsonResult = gson.toJson(luminairePicListGet);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return jsonResult;
	}
	
	public boolean WriteToFile(String fileLocation)
	{
		boolean success;
		try
		{
			JsonWriter writer = new JsonWriter(new FileWriter(fileLocation));
			try
			{
				Gson gson = new Gson();
				gson.toJson(this.luminairePicListGet, LuminairePicListGet.class, writer);
			}
			finally
			{
				writer.close();
			}
			
			success = true;
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			success = false;
		}
		
		return success;
	}
}

/*
 * Loads and saves one NightDim object as JSON with Gson, reading from a string, a stream or a file
 * and writing to a string or a file. Each read puts its result in the nightDim field, which the
 * getter and both write methods use. Exceptions never escape the read methods: they print the
 * trace and return false. ToJsonString returns null on error.
 */
package json.NightDim;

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

public class NightDimParser implements IDDataParser 
{
	/**
	 * Kept from the last successful read or setter call, because a failed fromJson never reaches
	 * the assignment.
	 */
	private NightDim nightDim;

	public NightDim getNightDim() 
	{
		return nightDim;
	}

	public void setNightDim(NightDim nightDim) 
	{
		this.nightDim = nightDim;
	}
	
// ------- Parser Methods ----------
	
	public boolean Parse(String jsonData)
	{
		boolean success;
		try
		{
			Gson gson = new Gson();
			nightDim = gson.fromJson(jsonData, NightDim.class);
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
		    nightDim = gson.fromJson(jsonReader, NightDim.class);
			// Closes the caller's stream after parsing succeeds, which ends the caller's use of
			// it.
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
			// Returns false for a missing file before any reader is opened, keeping nightDim as it
			// was.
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
					nightDim = gson.fromJson(jsonReader, NightDim.class);
				}
				finally
				{
					// The finally block releases the file even when parsing throws; the outer
					// catch then turns that into false.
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
			jsonResult = gson.toJson(nightDim);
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
				gson.toJson(this.nightDim, NightDim.class, writer);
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

/*
 * Reads and writes one LuminairePicPost object as JSON with Gson, from a string, a stream or a
 * file, and back to a string or a file. All reads store the result in the luminairePicPost field,
 * and the getter, ToJsonString and WriteToFile read that same field. A write after a failed read
 * therefore outputs the earlier value, or null if none was ever set. Failures are printed and
 * returned as false, or as null from ToJsonString.
 */
package json.LuminairePicPost;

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

public class LuminairePicPostParser  implements IDDataParser 
{
	/**
	 * Assigned only once Gson has returned a value, so an exception during parsing keeps the old
	 * object.
	 */
	private LuminairePicPost luminairePicPost;
	
	
	public LuminairePicPost getLuminairePicPost() 
	{
		return luminairePicPost;
	}

	public void setLuminairePicPost(LuminairePicPost luminairePicPost) 
	{
		this.luminairePicPost = luminairePicPost;
	}

	
// ------- Parser Methods ----------
	
	@Override
	public boolean Parse(String jsonData)
	{
		boolean success;
		try
		{
			Gson gson = new Gson();
			this.luminairePicPost = gson.fromJson(jsonData, LuminairePicPost.class);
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
		    this.luminairePicPost = gson.fromJson(jsonReader, LuminairePicPost.class);
			// The stream passed in is closed here on success, so the caller must not read from it
			// again.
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
	
	@Override
	public boolean ReadFromFile(String fileLocation)
	{
		boolean success;
		try
		{
			File file = new File(fileLocation);
			// A nonexistent file gives false without any exception and leaves luminairePicPost
			// unchanged.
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
					this.luminairePicPost = gson.fromJson(jsonReader, LuminairePicPost.class);
				}
				finally
				{
					// Closing in finally frees the file handle even if Gson throws, and the outer
					// catch then returns false.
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
			jsonResult = gson.toJson(this.luminairePicPost);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return jsonResult;
	}
	
	@Override
	public boolean WriteToFile(String fileLocation)
	{
		boolean success;
		try
		{
			// FileWriter creates the file or overwrites an existing one before any JSON is
			// written.
			JsonWriter writer = new JsonWriter(new FileWriter(fileLocation));
			try
			{
				Gson gson = new Gson();
				gson.toJson(this.luminairePicPost, LuminairePicPost.class, writer);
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

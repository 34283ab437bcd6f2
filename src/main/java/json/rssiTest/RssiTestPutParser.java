/*
 * Reads and writes a RssiTestPut as JSON through Gson, from a string, a stream or a file, for the
 * IDDataParser interface. All methods share the rssiTestPut field: each successful parse replaces
 * it, and ToJsonString and WriteToFile serialize whatever was last parsed or set. Gson matches
 * JSON keys to field names as written, such as "LuminaireId" and "rssi_min". Errors are printed
 * and reported as false or null instead of being thrown.
 */
package json.rssiTest;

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

public class RssiTestPutParser implements IDDataParser
{
	private RssiTestPut rssiTestPut;

	public RssiTestPut getRssiTestPut()
	{
		return rssiTestPut;
	}

    public void setRssiTestPut(RssiTestPut rssiTestPut)
    {
        this.rssiTestPut = rssiTestPut;
    }

	@Override
	public boolean Parse(String jsonData)
	{
        boolean success = true;
		try
		{
			Gson gson = new Gson();
			// If fromJson throws, this assignment never happens, so the previously held object is
			// kept.
			rssiTestPut = gson.fromJson(jsonData, RssiTestPut.class);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			success = false; // something went wrong parsing the json
		}
		return success;
	}

	@Override
	public boolean Parse(InputStream jsonStream)
	{
        boolean success = true;
		try
		{
			InputStreamReader isr = new InputStreamReader(jsonStream);
			JsonReader jsonReader = new JsonReader(isr);
			Gson gson = new Gson();
			rssiTestPut = gson.fromJson(jsonReader, RssiTestPut.class);
			// Closes the caller's stream after a successful read, so it cannot be read again.
			jsonStream.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			success = false; // something went wrong parsing the json
		}
		return success;
	}

	@Override
	public boolean ReadFromFile(String fileLocation)
	{
        boolean success = true;
		try
		{
			File file = new File(fileLocation);
			if (file.exists())
			{
				FileReader fileReader = new FileReader(fileLocation);
				try
				{
					JsonReader jsonReader = new JsonReader(fileReader);
					Gson gson = new Gson();
					rssiTestPut = gson.fromJson(jsonReader, RssiTestPut.class);
				}
				finally
				{
					// Runs even when Gson throws, so the file handle is released before the outer
					// catch reports failure.
					fileReader.close();
				}
			}
			else
				success =  false; // file does not exist here
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			success = false; // something went wrong parsing the json
		}
		return success;
	}

    public String ToJsonString()
    {
        String json = null;
        try {
            Gson gson = new Gson();
            // A null rssiTestPut serializes to the text "null"; null is returned only when
            // serialization throws.
            json = gson.toJson(rssiTestPut);
        } catch (Exception ex) {ex.printStackTrace(); }
        return json;
    }

	@Override
	public boolean WriteToFile(String fileLocation)
	{
        boolean success = true;
		try
		{
			// FileWriter creates or truncates the file; only IOException is caught, so other
			// exceptions from Gson reach the caller.
			JsonWriter writer = new JsonWriter(new FileWriter(fileLocation));
			try
			{
				Gson gson = new Gson();
				gson.toJson(rssiTestPut, RssiTestPut.class, writer);
			}
			finally
			{
				writer.close();
			}
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			success = false; // something went wrong writing the json
		}
		return success;
	}

}

/*
 * Reads and writes one LuminairePut object as JSON through Gson, from a string, stream or file and
 * to a string or file. The single luminairePut field is replaced only when fromJson returns, so a
 * failed read keeps the old object. Results are booleans and exceptions are printed, though
 * WriteToFile lets unchecked Gson exceptions through. Fill the field before serializing it.
 */
package json.luminairePut;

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

public class LuminairePutParser implements IDDataParser {

	private LuminairePut luminairePut;
		
	public LuminairePut getLuminairePut() {
		return luminairePut;
	}

	public void setLuminairePut(LuminairePut luminairePut) {
		this.luminairePut = luminairePut;
	}

	@Override
	public boolean Parse(String jsonData) {
		boolean isSuccess = false;
		
		try {
			Gson gson = new Gson();
             // Empty input makes Gson return null, so this reports true with luminairePut null.
             luminairePut = gson.fromJson(jsonData, LuminairePut.class);
			isSuccess = true;
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return isSuccess;
	}
	
	

	@Override
	public boolean Parse(InputStream jsonStream) {
		boolean isSuccess = false;
		
		try {
			
			// The reader decodes with the platform default charset; the stream is closed below
			// only when parsing did not throw.
			InputStreamReader streamReader  = new InputStreamReader(jsonStream);
			JsonReader reader = new JsonReader(streamReader);	
			Gson gson = new Gson();
			luminairePut = gson.fromJson(reader,  LuminairePut.class);	
			jsonStream.close();
			isSuccess =true;
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return isSuccess;
	}
	
	@Override
	public boolean ReadFromFile(String fileLocation) {
		boolean isSuccess = false;
		
		try {
			File file = new File(fileLocation);
			
			// A nonexistent file gives false and leaves luminairePut as it was.
			if(!file.exists()) {
				return isSuccess;
			}
				
			FileReader fileReader = new FileReader(fileLocation);			
			try {
				JsonReader reader = new JsonReader(fileReader);
			
				Gson gson = new Gson();
				luminairePut= gson.fromJson(reader,  LuminairePut.class);
			} finally {
				// The finally releases the file even if fromJson throws, and the outer catch then
				// turns that into a false result.
				fileReader.close();
			}
			isSuccess=true;
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
	
	public String ToJsonString() {
		
		String jsonData  =null;
		
		try {
			Gson gson = new Gson();
			// Serializing a null luminairePut yields the text "null"; this method returns null
			// only when toJson throws.
			jsonData = gson.toJson(luminairePut);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return jsonData;
	}
	
	@Override
	public boolean WriteToFile(String fileLocation) {
		boolean isSuccess = false;

		try {
	
			// Opening with FileWriter creates the file or overwrites what it held.
			JsonWriter writer = new JsonWriter(new FileWriter(fileLocation)); 
			try {
				Gson gson = new Gson();
				gson.toJson(luminairePut,LuminairePut.class, writer);
			} finally {
				writer.close();
			}
			isSuccess = true;
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
}

/*
 * Converts one LuminairePost object to and from JSON with Gson, reading from a string, a stream or
 * a file and writing to a string or a file. The read methods replace the luminairePost field only
 * once fromJson returns, so a failed read keeps the previous value, and they report success as a
 * boolean instead of throwing. Fill the field by a read or by setLuminairePost before calling
 * ToJsonString or WriteToFile.
 */
package json.luminairePost;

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

public class LuminairePostParser implements IDDataParser {

	private LuminairePost luminairePost;
	
	public LuminairePost getLuminairePost() {
		return luminairePost;
	}

	public void setLuminairePost(LuminairePost luminairePost) {
		this.luminairePost = luminairePost;
	}
	
	@Override
	public boolean Parse(String jsonData) {
		boolean isSuccess = false;
		
		try {
			Gson gson = new Gson();
             // Gson returns null for an empty string, so empty input still reports true and leaves
             // luminairePost null.
             luminairePost= gson.fromJson(jsonData, LuminairePost.class);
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
			
			// The reader uses the platform default charset; the close below runs only if fromJson
			// did not throw.
			InputStreamReader streamReader  = new InputStreamReader(jsonStream);
			JsonReader reader = new JsonReader(streamReader);	
			Gson gson = new Gson();
			luminairePost = gson.fromJson(reader,  LuminairePost.class);	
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
			
			// A missing path returns false without touching luminairePost.
			if(!file.exists()) {
				return isSuccess;
			}
				
			FileReader fileReader = new FileReader(fileLocation);			
			try {
				JsonReader reader = new JsonReader(fileReader);
			
				Gson gson = new Gson();
				luminairePost= gson.fromJson(reader,  LuminairePost.class);
			} finally {
				// Closing in finally frees the file even when fromJson throws; that exception then
				// reaches the outer catch and the method returns false.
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
			// A null luminairePost serializes to the text "null"; this method returns null only
			// when toJson throws.
			jsonData = gson.toJson(luminairePost);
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
			
		
			// FileWriter creates the file or overwrites its existing content.
			JsonWriter writer = new JsonWriter(new FileWriter(fileLocation)); 
			try {
				Gson gson = new Gson();
				gson.toJson(luminairePost,LuminairePost.class, writer);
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

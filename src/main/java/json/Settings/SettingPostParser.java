/*
 * Converts a SettingPost between JSON and objects with Gson, reading from a string, an input
 * stream or a file and writing to a string or a file. Each successful read replaces the held
 * settingPost, and the write methods serialize whatever is held when called, so a read or
 * setSettingPost must come first. Failures are printed and reported as false or null rather than
 * thrown, except unchecked exceptions in WriteToFile.
 */
package json.Settings;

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

public class SettingPostParser implements IDDataParser{
	private SettingPost settingPost;

	public SettingPost getSettingPost() {
		return settingPost;
	}

	public void setSettingPost(SettingPost settingPost) {
		this.settingPost = settingPost;
	}

	@Override
	public boolean Parse(String jsonData) {
		boolean res = false;
		try{
			Gson gson = new Gson();
			// On malformed JSON the assignment never happens, so the previous settingPost stays in
			// place and false is returned.
			this.settingPost = gson.fromJson(jsonData, SettingPost.class);
			res =true;
		}catch (Exception e) {
			e.printStackTrace();
			
		}
		return res;
	}

	@Override
	public boolean Parse(InputStream jsonStream) {
		boolean res = false;
		try{
			
			InputStreamReader ir = new InputStreamReader(jsonStream);
			JsonReader reader = new JsonReader(ir); 
			Gson gson = new Gson(); 
			this.settingPost = gson.fromJson(reader, SettingPost.class);
			// The caller's stream is closed here once parsing finishes, so it cannot be read again
			// afterwards.
			jsonStream.close();
			res =true;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	@Override
	public boolean ReadFromFile(String jsonFileLocation) {
		boolean res = false;
		try{
			File f= new File(jsonFileLocation);
			// A missing path returns false without printing anything, unlike a parse error.
			if(!f.exists()){
				res= false;
			}else{
				FileReader fr = new FileReader(jsonFileLocation);
				try {
					JsonReader reader = new JsonReader(fr); 
					Gson gson = new Gson(); 
					this.settingPost  = gson.fromJson(reader, SettingPost.class);
				} finally {
					// Runs even when parsing throws; that exception then reaches the outer catch
					// and the method returns false.
					fr.close();
				}
				res =true;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	public String ToJsonString() {
		String res = null;
		final Gson gson;
		try{
			gson=  new Gson();
			// Returns null instead of JSON if serialization throws.
			res = gson.toJson(this.settingPost);
			}catch (Exception e) {
				e.printStackTrace();
			}
		return res;
	}

	@Override
	public boolean WriteToFile(String jsonFileLocation ) {
		boolean res = false;
		JsonWriter writer;
		try {
			// FileWriter creates or truncates the target before serializing, so a failed write can
			// leave the file empty or partial.
			writer = new JsonWriter(new FileWriter(jsonFileLocation));
			try {
				Gson gson = new Gson();
				// Only IOException is caught below; unchecked Gson exceptions propagate to the
				// caller.
				gson.toJson(settingPost, SettingPost.class, writer);
			} finally {
				writer.close();
			}
			res = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

}

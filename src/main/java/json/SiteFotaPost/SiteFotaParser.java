/*
 * Converts a SiteFotaPost between JSON and objects with Gson, reading from a string, an input
 * stream or a file and writing to a string or a file. Each successful read overwrites the held
 * siteFotaPost, and the writers serialize whatever is held at call time, so a read or
 * setSiteFotaPost must happen first. Errors are printed and turned into false or null results,
 * except unchecked exceptions from WriteToFile.
 */
package json.SiteFotaPost;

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

public class SiteFotaParser implements IDDataParser{
	private SiteFotaPost siteFotaPost;

	public SiteFotaPost getSiteFotaPost() {
		return siteFotaPost;
	}

	public void setSiteFotaPost(SiteFotaPost siteFotaPost) {
		this.siteFotaPost = siteFotaPost;
	}

	@Override
	public boolean Parse(String jsonData) {
		boolean res = false;
		try{
			Gson gson = new Gson();
			// If Gson throws, the field is not reassigned, so an earlier parse result survives a
			// failed one.
			this.siteFotaPost = gson.fromJson(jsonData, SiteFotaPost.class);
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
			this.siteFotaPost = gson.fromJson(reader, SiteFotaPost.class);
			// Closes the caller's stream after reading, so it cannot be reused.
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
			// A nonexistent file yields false silently, with no stack trace.
			if(!f.exists()){
				res= false;
			}else{
				FileReader fr = new FileReader(jsonFileLocation);
				try {
					JsonReader reader = new JsonReader(fr); 
					Gson gson = new Gson(); 
					this.siteFotaPost  = gson.fromJson(reader, SiteFotaPost.class);
				} finally {
					// Closes the file whether or not parsing threw; a thrown exception then falls
					// to the outer catch, giving false.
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
			// Any exception during serialization leaves the result null.
			res = gson.toJson(this.siteFotaPost);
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
			// Opening FileWriter truncates an existing file first, so an error mid-write can leave
			// it empty or incomplete.
			writer = new JsonWriter(new FileWriter(jsonFileLocation));
			try {
				Gson gson = new Gson();
				// The catch below handles only IOException; Gson's unchecked exceptions escape to
				// the caller.
				gson.toJson(siteFotaPost, SiteFotaPost.class, writer);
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

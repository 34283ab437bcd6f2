/*
 * Converts a SiteStatusPost between JSON and objects with Gson, reading from a string, a stream or
 * a file and writing to a string or a file. A successful read replaces the held siteStatusPost;
 * the writers serialize whatever is held when called, so a read or setSiteStatusPost must come
 * first. Problems are printed and signalled by false or null instead of exceptions, except
 * unchecked ones thrown inside WriteToFile.
 */
package json.SiteStatusPost;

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

public class SiteStatusPostParser implements IDDataParser{
	private SiteStatusPost siteStatusPost;

	public SiteStatusPost getSiteStatusPost() {
		return siteStatusPost;
	}

	public void setSiteStatusPost(SiteStatusPost siteStatusPost) {
		this.siteStatusPost = siteStatusPost;
	}

	@Override
	public boolean Parse(String jsonData) {
		boolean res = false;
		try{
			Gson gson = new Gson();
			// A parse exception skips this assignment, leaving any earlier siteStatusPost
			// unchanged while false is returned.
			this.siteStatusPost = gson.fromJson(jsonData, SiteStatusPost.class);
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
			this.siteStatusPost = gson.fromJson(reader, SiteStatusPost.class);
			// The stream passed in is closed here after parsing, so callers must not read from it
			// again.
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
			// Returns false quietly when the path does not exist; only thrown errors are printed.
			if(!f.exists()){
				res= false;
			}else{
				FileReader fr = new FileReader(jsonFileLocation);
				try {
					JsonReader reader = new JsonReader(fr); 
					Gson gson = new Gson(); 
					this.siteStatusPost  = gson.fromJson(reader, SiteStatusPost.class);
				} finally {
					// Always releases the file, even on a parse error, which then reaches the
					// outer catch and makes the result false.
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
			// A serialization exception leaves the returned string null.
			res = gson.toJson(this.siteStatusPost);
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
			// FileWriter empties any existing file on opening, so a failure during serialization
			// may leave it blank or partial.
			writer = new JsonWriter(new FileWriter(jsonFileLocation));
			try {
				Gson gson = new Gson();
				// Only IOException is handled below; unchecked Gson exceptions pass through to the
				// caller.
				gson.toJson(siteStatusPost, SiteStatusPost.class, writer);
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

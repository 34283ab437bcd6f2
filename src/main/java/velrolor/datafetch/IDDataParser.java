package velrolor.datafetch;

import java.io.InputStream;

/**
 * A parser holds one parsed response object. It reads it from a JSON string, from a response
 * stream (which the parser then owns and closes) or from a file, and writes it back to a file.
 * Each method reports failure through its return value.
 */
public interface IDDataParser {
	public boolean Parse(String jsonData);
	/**
	 * After this call the stream belongs to the parser, so the caller must not read or close it.
	 */
	public boolean Parse(InputStream jsonStream);
	public boolean ReadFromFile(String fileLocation);
	public boolean WriteToFile(String fileLocation);
}

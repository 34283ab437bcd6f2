package velrolor.datafetch;

import java.io.IOException;
import java.io.InputStream;

/**
 *This interface describes a custom stream parsting mechanismn 
 */
public interface IDCustomStreamParser {

	/**
	 * This method parses the response stream
	 * 
	 * @param inputStream - the is after HTTP request
	 * @param content - the original content that requested this parsing
	 */
	public void Parse(InputStream inputStream,IDAsyncDataFetcherContent content) throws IOException;
}

/*
 * Static helpers for request setup: one checks a parameter set against a request mode before it is
 * sent, the other adapts an IDDataParser into the stream-parser callback the fetcher uses.
 */
package velrolor.datafetch;

import android.util.Log;

import velrolor.helpers.Helpers;

import java.io.InputStream;

public class IDHelper {
	
	public static boolean validateRequestParams(IDRequestParams requestParams, IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode requestMode)
    {
        boolean valid = false;
        // A non-empty param list and a set postBody are rejected together; only when both mode
        // checks pass does the subclass rule set in IDRequestParams decide.
        if (requestParams.getParams().size() > 0 && Helpers.isSet(requestParams.getPostBody())) {
            Log.e("IDDataFetcher", "Params and postBody cannot both be supplied");
        } else if (!(requestMode == IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.POST || requestMode == IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.PUT) && Helpers.isSet(requestParams.getPostBody())) {
            Log.e("IDDataFetcher", "postBody only allowed in POST or PUT requests");
        } else {
            valid = requestParams.validateRequestParams();
        }
        return valid;
    }
	
	public static IDCustomStreamParser getCustomStreamParser(final IDDataParser parser){
	    IDCustomStreamParser csp = null;
	       if (parser != null) {
	           // A null parser yields null; otherwise the fetch content argument is ignored and
	           // the stream goes straight to parser.Parse.
	           csp = new IDCustomStreamParser() {
                
                @Override
                public void Parse(InputStream is, IDAsyncDataFetcherContent asyncDataFetcherContent) {
                    parser.Parse(is);
                }
            };
	       }
	       return csp;
	}
}

/*
 * Adapts download callbacks into onResponse or onError for a typed parser. On success it
 * serializes the parser with Gson, cuts out the inner response object and reads its errCode and
 * resultData to choose the outcome.
 */
package dk.torvino.configapp;

import android.util.Log;

import com.google.gson.Gson;

import velrolor.datafetch.IDAsyncDataFetcherContent;
import velrolor.datafetch.IDDataParser;
import velrolor.datafetch.IDDownloadDelegateI;

public abstract class FetcherDelegate<T extends IDDataParser> implements IDDownloadDelegateI{
	
	static Gson gson = new Gson();

	public FetcherDelegate(T parser) {
		this.parser = parser;
	}
	
	protected abstract void onError(int errorCode, String errorMsg);
	protected abstract void onResponse(T result);
	
	T parser;
	@Override
	public void onProgressUpdate(IDAsyncDataFetcherContent content, int percentage,
			String viewTag) {
	}
	
	/**
	 * Only the envelope fields are read; resultData is kept as a generic object just to test
	 * whether it is present.
	 */
	class BaseClass {
			int errCode;
			String errMsg;
			String id;
			int lastModified;
			Object resultData;
	}
	
	boolean fail;
	
	@Override
	public void OnSucces(IDAsyncDataFetcherContent content) {
		// Once OnFail has set fail, it is never cleared, so every later success is reported as
		// error -1.
		if (fail || parser == null) {
			onError(-1, "Failed to download");
			return;
		}
		try {
			String json = gson.toJson(parser);
			
			Log.d("FetcherDelegate", json);
			// strip the parser wrapper down to the inner response object
			int start = json.indexOf('{', 1);
            int end = json.lastIndexOf('}', json.length() - 2) + 1;
            json = json.substring(start, end);
            
			// A nonzero errCode passes through, -2 means no resultData, -3 any exception here;
			// success hands onResponse the parser itself.
			BaseClass bc = gson.fromJson(json, BaseClass.class);
			if (bc.errCode != 0)
				onError(bc.errCode, bc.errMsg);
			else if (bc.resultData == null)
				onError(-2, "No resultdata");
			else 
				onResponse(parser);
		}
		catch(Exception e) {
			e.printStackTrace();
			onError(-3, "Parser error");
		}		
	}
	
	@Override
	public void OnFail(IDAsyncDataFetcherContent content) {
		fail = true;
		onError(-1, "Failed to download");
	}

}

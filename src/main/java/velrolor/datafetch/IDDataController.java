package velrolor.datafetch;

import velrolor.datafetch.IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Coordinates a version fetch, then per-source JSON fetches, and reports overall progress to the
 * callback delegate. Subclasses supply the newest version per source and the load hooks.
 */
public abstract class IDDataController implements IDDownloadDelegateI {
	/**
	 * Enum for types of data types
	 *
	 */
	public enum IDDataControllerDataType {
	    JSON, 
	    IMAGE, 
	    SOUND, 
	    VIDEO,
	    PDF
	};
	private HashMap<String, IDDataSource> dataSources;
	private IDDataSource versionSource;
	private IDAsyncDataFetcherQueue fetcherQueue;
	
	// TAG for filename (versioned data source)
	public static final String TEMP_FILE_TAG = "ideal_temp";
	public static final String VERSION_TAG = "version";
	private IDDataControllerDelegateI callbackDelegate;
	private int queuedDataSources;
	private int sourcesNeedingFetch;
	private boolean dataLoadedFromCache;
	
	/**
	 * May return null; startFetchData treats null as an empty version string.
	 */
	public abstract String getNewestVersionForDataSource(IDDataSource source);
	
   public IDDataController() {
	   // Initialize properties
	   dataSources = new HashMap<String, IDDataSource>();
	   // Get singleton instance of queue
	   fetcherQueue = IDAsyncDataFetcherQueue.getInstance();
	   // -1 means no fetch round has started yet; startFetchData sets it to the number of
	   // registered sources and each finished source counts it down.
	   queuedDataSources = -1;
	   sourcesNeedingFetch = 0;
	   dataLoadedFromCache = false;
   }

	// Getters/setters
   	public IDDataSource getDataSource(String source_id) {
   		return dataSources.get(source_id);
   	}
   	
   	public void registerDataSource(IDDataSource dataSource, String sourceID) {
   		// A second registration under the same ID replaces the earlier source.
   		dataSources.put(sourceID, dataSource);
   	}
   
    public int getQueuedDataSources() {
		return queuedDataSources;
	}

	public IDDataControllerDelegateI getCallbackDelegate() {
		return callbackDelegate;
	}

	public void setCallbackDelegate(IDDataControllerDelegateI callbackDelegate) {
		this.callbackDelegate = callbackDelegate;
	}
	
	public IDDataSource getVersionSource() {
		return versionSource;
	}

	public void setVersionSource(IDDataSource versionSource) {
		this.versionSource = versionSource;
	}
	
	
	/**
	 * Only reached after the version source has been fetched and parsed. Sources with data are
	 * skipped when version checking is on and the stored version equals the newest version;
	 * everything else is queued as a HIGH priority JSON fetch keyed by its source ID.
	 */
	private void startFetchData() {
		// Loop through registered networking sources 
		
		// Queue up fetch requests over network...
		
		queuedDataSources = dataSources.size();
		if (dataSources.size() > 0) {
		   // Loop through all data sources 
		   Iterator<Map.Entry<String, IDDataSource>> i = dataSources.entrySet().iterator();
		   while (i.hasNext()) {
			    Map.Entry<String, IDDataSource> entry = i.next();
			    String sourceID = entry.getKey();
			    IDDataSource dataSource = entry.getValue();
			    
			    // If there is no data in memory, we need to download full data always
			    if (dataSource.hasData()) {
				    String version = dataSource.getDataVersion();
				    // Null versions become "" so compareTo cannot throw; a null stored and a null
				    // newest version therefore count as equal.
				    if (version == null) version = "";
				    
				    // Get the latest version info
				    String latestVersion = getNewestVersionForDataSource(dataSource);
				    if (latestVersion == null) latestVersion = "";
				    
			    	// Check to see if we should do a version check
			    	// Then do version check
			    	if (dataSource.GetVersionCheck() == true && version.compareTo(latestVersion) == 0) {
			    		if (version.compareTo(latestVersion) == 0) {
			    			queuedDataSources--;
			    			this.OnDataLoadSuccesfull(sourceID);
			    			// If every source was current, completion is reported here, because no
			    			// network callback will follow to report it.
			    			if (queuedDataSources == 0) {
			    				if (callbackDelegate != null) callbackDelegate.dataLoadComplete();
			    			}
			    		}
			    	} else {
			    	    // The sourceID passed as data ID is what OnSucces uses to look the source
			    	    // back up in dataSources.
			    	    IDAsyncDataFetcherContent dataSourceContent = new IDAsyncDataFetcherContent(
				    				  dataSource.getURL(), 
				    				  IDDataControllerDataType.JSON,
				    				  sourceID,
				    				  IDAsyncDataFetcherContent.AsyncDataFetcherQueuePriority.HIGH,
				    				  this,
				    				  dataSource.getRequestType());
	                    dataSourceContent.setHeaders(dataSource.getHeaders());
				        fetcherQueue.push(dataSourceContent);
			    	}
			    }
			    else {
			    	// Always do a full fetch if no data in memory
			    	IDAsyncDataFetcherContent dataSourceContent = new IDAsyncDataFetcherContent(
			    			dataSource.getURL(), 
			    			IDDataControllerDataType.JSON,
			    			sourceID,
			    			IDAsyncDataFetcherContent.AsyncDataFetcherQueuePriority.HIGH,
			    			this,
			    			dataSource.getRequestType());
			    	dataSourceContent.setHeaders(dataSource.getHeaders());
			    	fetcherQueue.push(dataSourceContent);
			    }
			}
		}
	}
	
	
	/**
	 * Entry point for a load round. The cache count runs first so a delegate can react to cached
	 * data before any network work starts.
	 */
	public void startGetData() {
		dataLoadedFromCache = false;
		sourcesNeedingFetch = 0;
		// Figure out how many sources are satisfied with cache
		Iterator<IDDataSource> it = dataSources.values().iterator();
		while (it.hasNext()) {
			IDDataSource source = it.next();
			// Counts sources that do not accept cached data or have none in memory.
			if (!source.getSatisfiedWithCache() || source.hasData() == false) {
				sourcesNeedingFetch++;
			}
		}
		// Cache completion is reported only when no source is waiting on data, e.g. three sources
		// all with data give a count of 0 and fire the callback at once.
		if (sourcesNeedingFetch == 0) {
			sourcesNeedingFetch = 0;
			dataLoadedFromCache = true;
			if (callbackDelegate != null) {
				callbackDelegate.dataLoadFromCacheComplete();
			}
		}
		
		// Load the initial version
		if (versionSource != null) {
			IDAsyncDataFetcherContent versionContent = new IDAsyncDataFetcherContent(
				versionSource.getURL(), 
    			IDDataControllerDataType.JSON,
    			VERSION_TAG,
    			IDAsyncDataFetcherContent.AsyncDataFetcherQueuePriority.HIGH,
    			this);
			if (versionSource != null) {
				versionContent.setHeaders(versionSource.getHeaders());
			}
			fetcherQueue.push(versionContent);
		}
	}
	
	// NETWORKING DELEGATE METHODS
	
	public void onProgressUpdate(IDAsyncDataFetcherContent asyncDataFetchContent, int progress, String timeEstimate) {
		// Send to update UI
		OnDataLoadProgressUpdate(progress, timeEstimate);
	}
    
	/**
	 * Runs once per finished download, for both the version response and each data source
	 * response.
	 */
	public void OnSucces(IDAsyncDataFetcherContent asyncDataFetchContent) {
		// On fetch complete delegate from DataFetcherQueue
		
		// To start we'll check if the version source has pulled data and fetch data sources if necessary
		if (asyncDataFetchContent.getDataID().compareTo(VERSION_TAG) == 0) {
			// Got a response from our version url! 
			if (asyncDataFetchContent.getFileData() != null) {
				// Save to temp data file
				versionSource.saveToTempFile(asyncDataFetchContent.getFileData());
				// Set data in data source from the temp file we just wrote
				if (versionSource.setData(true) == true) {
					// Now we fetch all the registered networking urls if we have data
					// Assumes data source parses version correctly!
					if (versionSource.hasData()) {
					   // The temp file is promoted to the real file only after parsing succeeded,
					   // so a bad download leaves the previous file in place.
					   versionSource.renameTempFileToValidFile();
					   startFetchData();
					}
				} else {
					if (callbackDelegate != null) callbackDelegate.dataLoadFailed();
				}
			}
		}
		// Handling callback for individual data source, our dataId represents the id of the data source that
		// came back from our queue
		else {
			// Handle JSON data
			if (asyncDataFetchContent.getDataType() == IDDataControllerDataType.JSON) {
				// The data ID is the key the source was registered under in startFetchData.
				IDDataSource dataSource = dataSources.get(asyncDataFetchContent.getDataID());
				// Get the newest version of the data for this source
				String newestVersion = getNewestVersionForDataSource(dataSource);
				// The response is written to the temp file first and parsed from there; the saved
				// file is replaced only if parsing succeeds.
				dataSource.saveToTempFile(asyncDataFetchContent.getFileData());
				// Set data source as valid if it didn't error...
				if (dataSource.setData(true) == true) {
					// Save it to file
					dataSource.setDataAndSaveToFile(newestVersion);
					// Counts down only on success; a failed parse leaves the counter above zero,
					// so dataLoadComplete does not fire for that round.
					queuedDataSources--;
					if (queuedDataSources == 0) {
						if (callbackDelegate != null) callbackDelegate.dataLoadComplete();
					}
				} else {
					if (callbackDelegate != null) callbackDelegate.dataLoadFailed();
				}
			}
			if (asyncDataFetchContent.getDataType() == IDDataControllerDataType.IMAGE) {
				
			}
		}
		// Called for every successful response, including the version response and failed parses.
		OnDataLoadSuccesfull(asyncDataFetchContent);
	}
	
	
	/**
	 * Any single failed download reports a load failure; the remaining queued requests are not
	 * cancelled here.
	 */
	public void OnFail(IDAsyncDataFetcherContent asyncDataFetchContent) {
		if (callbackDelegate != null) callbackDelegate.dataLoadFailed();
		OnDataLoadFail();
	}
	
	public abstract void OnDataLoadProgressUpdate(int progress, String timeEstimate);
	public abstract void OnDataLoadFail();
	public abstract void OnDataLoadSuccesfull(String dataID);
	public abstract void OnDataLoadSuccesfull(IDAsyncDataFetcherContent asyncDataFetchContent);
	
	/** Fetches a file given a URL, dataID and file path, if the file does not exist yet
	 * @param url The URL to download the file from
	 * @param dataID The identifying string of the file
	 * @param name The path of the file to save to
	 * @param type Data type
	 * @return The file path, or null if the URL is null
	 */
    public String fetchFileIfNeededAndGetFilePathName(
    		String url, 
    		String dataID, 
    		String name, 
    		IDDataControllerDataType type, 
    		AsyncDataFetcherRequestMode requestType,
    		IDDownloadDelegateI handler) {
    	
    	// A null URL gives a null path back, and nothing is queued.
    	if (url == null) {
    		name = null;
    	} else {
    	    // An empty URL or data ID returns the path without queuing anything; a null dataID
    	    // throws here.
    	    if (url.compareTo("") != 0 && dataID.compareTo("") != 0) {
		    	// A file already on disk is never downloaded again, so a stale file stays until it
		    	// is removed.
		    	if (IDDataPersister.doesFileExistAtPath(name)==false) {
		    		if (handler == null) {
		    		    // With no handler, the response comes back to this controller's OnSucces,
		    		    // which treats it as a data source response.
		    		    fetcherQueue.push(
		    				  new IDAsyncDataFetcherContent(url, name, type, dataID, IDAsyncDataFetcherContent.AsyncDataFetcherQueuePriority.LOW, this));
		    		} else {
		    			fetcherQueue.push(
			    				  new IDAsyncDataFetcherContent(url, name, type, dataID, IDAsyncDataFetcherContent.AsyncDataFetcherQueuePriority.LOW, handler));
		    		}
		    	} 
    	    }
    	}
    	return name;
    }

	/** Fetches a file given a URL, dataID and file path, if the file does not exist yet
	 * @param url The URL to download the file from
	 * @param dataID The identifying string of the file
	 * @param name The path of the file to save to
	 * @param type Data type
	 * @return True if a download was queued
	 */
	public boolean fetchFileIfNeededAndGetBoolean(String url, String dataID, String name, IDDataControllerDataType type, AsyncDataFetcherRequestMode requestType, IDDownloadDelegateI handler) {
		boolean doingCallback = false;
		// Returns true only when a download was actually queued; an existing file gives false.
		if (url != null && url.compareTo("") != 0 && dataID.compareTo("") != 0) {
	    	if (IDDataPersister.doesFileExistAtPath(name)==false) {
	    		fetcherQueue.push(new IDAsyncDataFetcherContent(url, name, type, dataID, IDAsyncDataFetcherContent.AsyncDataFetcherQueuePriority.LOW, (handler == null) ? this : handler));
	    		doingCallback = true;
	    	}
		}
	    return doingCallback;
	}
	
	/**
	* @deprecated Use the overload taking IDRequestParams instead
	*/
	@Deprecated
	public boolean fetchJsonAndGetBoolean(
	            String url, 
	            String postBody, 
	            String urlEncodedParams,
	            String dataID, 
	            ArrayList<IDParam> headerData, 
	            IDDataControllerDataType type, 
	            AsyncDataFetcherRequestMode requestType,
	            IDDownloadDelegateI handler,
	            IDCustomStreamParser streamParser) {
	        boolean doingCallback = false;
	        // A request is queued only when a handler is given, because this controller's own
	        // callbacks expect registered data sources.
	        if (url != null && url.compareTo("") != 0 && handler != null) {
	            IDAsyncDataFetcherContent content = new IDAsyncDataFetcherContent(url, type, dataID, IDAsyncDataFetcherContent.AsyncDataFetcherQueuePriority.LOW, handler,null, urlEncodedParams, requestType);
	            content.setPostBody(postBody);
	            content.setStreamParser(streamParser);
	            content.setHeaders(headerData);
	            fetcherQueue.push(content);
		    	doingCallback = true;
	        } 
	        return doingCallback;
	}
	
	public boolean fetchJsonAndGetBoolean(
	            String url, 
	            IDRequestParams requestParams,
	            String urlEncodedParams,
	            String dataID, 
	            IDDataControllerDataType type, 
	            AsyncDataFetcherRequestMode requestType,
	            IDDownloadDelegateI handler,
	            IDCustomStreamParser streamParser) {
	        boolean doingCallback = false;
	        // requestParams must not be null; its params, post body and headers are all copied
	        // onto the request.
	        if (url != null && url.compareTo("") != 0 && handler != null) {
	            IDAsyncDataFetcherContent content = new IDAsyncDataFetcherContent(url, type, dataID, IDAsyncDataFetcherContent.AsyncDataFetcherQueuePriority.LOW, handler,requestParams.getParams(), urlEncodedParams, requestType);
	            content.setPostBody(requestParams.getPostBody());
	            content.setStreamParser(streamParser);
	            content.setHeaders(requestParams.getHeaders());
	            fetcherQueue.push(content);
		    	doingCallback = true;
	        } 
	        return doingCallback;
	}
	
	
	public void setMaxConnections(int connections) {
		// Values below 1 are ignored, so the queue keeps at least one connection.
		if (connections < 1) return;
		fetcherQueue.MAX_CONNECTIONS = connections;
	}
	
	/**
	 * The values are written straight to the shared queue, so they apply to every controller using
	 * that queue.
	 */
	public void setConnectionTimeout(int connectionTimeout, int socketTimeout) {
		fetcherQueue.CONNECTION_TIMEOUT = connectionTimeout;
		fetcherQueue.SO_TIMEOUT = socketTimeout;
	}
	
	public boolean hasDataLoadedFromCache() {
		return dataLoadedFromCache;
	}
}

/*
 * Represents one remote data set on disk: its URL, the parser that reads it, and the version last
 * stored. Construction reads any cached file and its saved version, so IDDataPersister must be
 * initialized first or the directory lookup throws. A download goes through saveToTempFile, then
 * setData(true) to parse the temp copy, then setDataAndSaveToFile to rename it over the cached
 * file and record the version in shared preferences.
 */
package velrolor.datafetch;

import velrolor.datafetch.IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode;

import java.io.File;
import java.util.ArrayList;

public class IDDataSource {
    private String URL;
    private IDDataParser parser;
    private String sourceId;
    private String dataVersion;
    private boolean hasData;
    /**
     * Defaults to true; IDDataController skips a refetch only when this is true and the stored
     * version equals the newest one.
     */
    private boolean versionCheck = true;
    private boolean satisfiedWithCache;
    private ArrayList<IDParam> headerData;
    private static final String PREFIX_VERSION_KEY = "IDDataSrc";
    private static final String PREFIX_FILENAME = "IDDataSrc";
    private AsyncDataFetcherRequestMode requestType = AsyncDataFetcherRequestMode.GET; 
    
    public IDDataSource(String url, IDDataParser parser, String sourceId, boolean satisfiedWithCache) {
    	init(url,parser,sourceId,satisfiedWithCache);
    }
 
    private void init(String url, IDDataParser parser, String sourceId, boolean satisfiedWithCache) {
        // Set members
        this.URL = url;
        this.parser = parser;
        this.sourceId = sourceId;
        // Starts empty and is replaced only when a cached file and a saved version both exist, so
        // a source with no saved version compares as an empty string.
        this.dataVersion = "";
        this.satisfiedWithCache = satisfiedWithCache;
        // Load the data, we may or may not have data after load. The call for cache will be in IDDataController
        loadDataFromFile();
    }
    
    // GETTERS AND SETTERS
    
    public boolean getSatisfiedWithCache()
    {
        return satisfiedWithCache;
    }
    
    public String getURL()
    {
        return URL;
    }
    
    public IDDataParser getParser()
    {
        return parser;
    }
    
    public String getSourceId()
    {
        return sourceId;
    }
    
    public String getDataVersion()
    {
        return dataVersion;
    }
    
    public boolean GetVersionCheck()
    {
        return versionCheck;
    }
    
    public void SetVersionCheck(boolean versionCheck)
    {
        this.versionCheck = versionCheck;
    }
    
    public ArrayList<IDParam> getHeaders() {
        return headerData;
    }
    
    public void setHeaders(ArrayList<IDParam> headerData) {
        this.headerData = headerData;
    }
    
	// Data methods
    public boolean hasData() {
    	return hasData;
    }
    
    /**
     * With sourceId "news" this gives "IDDataSrc_news"; getFileName builds the same string, one
     * used as a preferences key and the other as a file name.
     */
    public String getVersionKey() {
    	return PREFIX_VERSION_KEY + "_" + sourceId;
    }
    
    public String getFileName() {
    	return PREFIX_FILENAME + "_" + sourceId;
    }
    
    /**
     * Call only after setData(true) succeeded; it moves the parsed temp file into place and stores
     * the version under getVersionKey, which loadDataFromFile reads back on the next construction.
     */
    public void setDataAndSaveToFile(String version) {
    	/*
    	 * Also saves to version key
    	 */
    	// Renames the temp file to the filename after a succesfull download of data
        renameTempFileToValidFile();
        IDDataPersister.saveToSharedPreferences(getVersionKey(), version);
        dataVersion = version;
    }
    
    public boolean setData(boolean useTempFile) {
        // Sets data within parser
    	if (useTempFile == true) {
    	    // The temp file is named TEMP_FILE_TAG plus sourceId, for example "ideal_temp_news",
    	    // matching what saveToTempFile writes.
    	    File f = new File(IDDataPersister.getDirectoryForPathType(IDDataPersister.getStorageType()),IDDataController.TEMP_FILE_TAG + "_" + sourceId);    
    	    // hasData follows the parser result, so a file that fails to parse clears it even if
    	    // data had loaded earlier.
    	    hasData = this.parser.ReadFromFile(f.toString());
    	} else {
            File f = new File(IDDataPersister.getDirectoryForPathType(IDDataPersister.getStorageType()),getFileName());
            hasData = this.parser.ReadFromFile(f.toString());
    	}
        return hasData;
    }
    
    private boolean loadDataFromFile() {
    	// Load from file
    	boolean dataLoaded = false;
        File f = new File(IDDataPersister.getDirectoryForPathType(IDDataPersister.getStorageType()),getFileName());
        boolean hasDataFile = f.exists();
        
        // Load version info from shared preferences
        String savedVersion = IDDataPersister.getFromSharedPreferences(getVersionKey());
        
        // Set data from the file if it exists
        if (hasDataFile) {
            // The parse result is not checked here; dataLoaded reports only that the file exists.
            setData(false);
            dataLoaded = true;
        }
        
        // If we have a file and a saved version info set data version
        if (hasDataFile && savedVersion != null) {
            dataVersion = savedVersion;
        }

        return dataLoaded;
    }
    
    public void saveToTempFile(byte[] data) {
    	IDDataPersister.saveDataToFile(IDDataController.TEMP_FILE_TAG + "_" + sourceId, data);
    }
    
    public void renameTempFileToValidFile()
    {
    	String path = IDDataPersister.getDirectoryForPathType(IDDataPersister.getStorageType());
    	File tempFile= new File(path,IDDataController.TEMP_FILE_TAG + "_" + sourceId);
        File validFile = new File(path,getFileName());
        tempFile.renameTo(validFile);
    }

	public AsyncDataFetcherRequestMode getRequestType() {
		return requestType;
	}

	public void setRequestType(AsyncDataFetcherRequestMode requestType) {
		this.requestType = requestType;
	}
}

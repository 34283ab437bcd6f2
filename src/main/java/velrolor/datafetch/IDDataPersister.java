package velrolor.datafetch;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;

/**
* Class intended for local data storage methods
* 
*/
public class IDDataPersister {
    /** Enum for locations on disk
     * 
     *
     */
    public enum IDDataPersisterPath
    {
        CACHE
    }
    private static File _cacheDir;
    private static IDDataPersisterPath path;
    private static SharedPreferences sharedPreferences;
    private static boolean hasBeenInitialized = false;
	
	/**
	 * Private constructor
	 */
	private IDDataPersister() {	
		
	}
	
	/**
	 * Method to initialize data persister, MUST be done before using any data persister methods 
	 * @param path Path to save data to
	 * @param cacheDir File object pointing to the cache directory
	 */
	public static void init(IDDataPersisterPath path, File cacheDir, SharedPreferences sharedPref, Context mainContext) {
	    // Only CACHE is handled; any other path would leave the persister uninitialized.
	    switch (path)
	    {
	        case CACHE:
	            _cacheDir=cacheDir;
	            hasBeenInitialized=true;
	            IDDataPersister.path=IDDataPersisterPath.CACHE;
	            sharedPreferences=sharedPref;
	        break;
	    }
	}
	
	/** 
	 * @param path Data persister path location
	 * @return Directory of storage location
	 */
	public static String getDirectoryForPathType(IDDataPersisterPath path) {
	    // Every storage method below needs init first, because _cacheDir and path are null until
	    // then.
	    if (!hasBeenInitialized) throw new UnsupportedOperationException("The data persister has not been initialized");
	    switch (path) {
	        case CACHE:
	            return _cacheDir.getAbsolutePath();
	        default:
	            // Every path type resolves to the cache directory.
	            return _cacheDir.getAbsolutePath();
	    }
	}
	
	/** 
	 * Persists data to a location
	 * @param name Name to set data as
	 * @param data Data to persist
	 */
	public static void saveDataToFile(String name, byte[] data)
	{
	    if (!hasBeenInitialized) throw new UnsupportedOperationException("The data persister has not been initialized");
	    switch (path)
	    {
	        case CACHE:
	            saveDataToCache(name,data);
	            break;
	    }
	}
	/**Loads data to a location
	 * @param name Name of data to load
	 * @return Returns string data
	 */
	public static String loadDataFromFile(String name) {
	    if (!hasBeenInitialized) throw new UnsupportedOperationException("The data persister has not been initialized");
	    String data = null;
	    switch (path) {
	        case CACHE:
	            data = loadDataFromCache(name);
	            break;
	    }
	    return data;
	}
	
	/** Saves to shared preferences
	 * @param key Key to save
	 * @param data Data to store
	 */
	public static void saveToSharedPreferences(String key, String data)
	{
	    // commit() writes synchronously, so the value is on disk when this returns;
	    // sharedPreferences is null before init.
	    SharedPreferences.Editor editor = sharedPreferences.edit();
	    editor.putString(key, data);
	    editor.commit();
	}
	/** Gets data from shared preferences
	 * @param key
	 * @return Returns data
	 */
	public static String getFromSharedPreferences(String key)
	{
	    // Returns null for a key that was never saved, which IDDataSource takes as "no stored
	    // version".
	    return sharedPreferences.getString(key, null);
	}
	
	/**
	 * @return Storage type
	 */
	public static IDDataPersisterPath getStorageType()
	{
	    return path;
	}
	
	/** 
	 * Load data from cache
	 * @param name
	 * @return
	 */
	private static String loadDataFromCache(String name)
	{
	    String data = null;
	    try
	    {
	      // Lines are joined without their line breaks, so multi-line content comes back as one
	      // line.
	      StringBuilder text = new StringBuilder();

	      File file = new File(_cacheDir,name);
	      //Read text from file
	      if (file != null)
	      {
	       try
	        {
	            BufferedReader br = new BufferedReader(new FileReader(file));
	            String line;

	            while ((line = br.readLine()) != null)
	            {
	                text.append(line);
	            }
	            // On a read error the reader is not closed, and the text read so far is still
	            // returned.
	            br.close();
	        }
	        catch (IOException e)
	        {
	           
	        }
	    }
	    // A missing or unreadable file gives back "" rather than null.
	    data=text.toString();
	    }
	    catch (Exception e)
	    {
	        
	    }
	    return data;
	}
	
	/**
	 * Saves to a file
	 * @param name Name of file to save
	 * @param data Data to save
	 * @return Returns if save was successfull
	 */
	private static boolean saveDataToCache(String name,byte[] data)
	{
	    try
	    {
	        File f = new File(_cacheDir,name);
	        // Overwrites any existing file with that name.
	        OutputStream os = new FileOutputStream(f);
	        try {
	            os.write(data);
	        } finally {
	            os.close();
	        }
	        // A write error returns false, but saveDataToFile discards that result.
	        return true;
	    }
	    catch (IOException e)
	    {
	       
	    }
	    return false;
	}
	
	 /**
	 * Checks if file exists at path
	 * @param path The file path including the filename
	 * @return True or false, depending on if the file exists
	 */
	public static boolean doesFileExistAtPath(String path) {
	    // The path is used as given, not resolved against the cache directory, so callers must
	    // pass a full path.
	    return new File(path).exists();
	}
	
	public static boolean hasBeenInitialized() {
		return hasBeenInitialized;
	}
	
	/**
	 * NOT SUPPORTED
	 * Deletes all files in directory
	 * @param path Data Persister path location
	 */
    public void deleteAllFilesInDirectory (IDDataPersisterPath path) {
        throw new UnsupportedOperationException(); 
    }
    
    /**
     * NOT SUPPORTED
	 * Deletes all files in directory
	 * @param path Data Persister path location
	 * @param age age of files deleted must exceed this age
	 */
    public void deleteAllFilesInDirectory (IDDataPersisterPath path, int age) {
        throw new UnsupportedOperationException(); 
    }
}

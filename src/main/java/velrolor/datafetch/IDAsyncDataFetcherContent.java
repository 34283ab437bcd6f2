package velrolor.datafetch;

import android.net.Uri;
import android.util.Log;

import velrolor.helpers.Helpers;

import java.util.ArrayList;
import java.util.EnumSet;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * Class that handles content for the queue
 */
public class IDAsyncDataFetcherContent  implements
Comparable<IDAsyncDataFetcherContent> {

/**
 * This enum defines the permissions: If the file needs to be written directly to the disk, etc
 */
public enum ContentPermissions {

	WRITE_FILE_TO_DISK
}
/**
 * The ENUM RequestModes for Async Fetch
 */
public enum AsyncDataFetcherRequestMode{

	GET(0),
	POST(1),
	PUT(2),
	DELETE(3);

	private int value;

	/**
	 * @param value
	 */
	private AsyncDataFetcherRequestMode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
/**
 * The STatus type of this operation
 */
public enum AsyncDataFetcherStatus {
	SUCCESS, 
	FAIL
}
/**
 * Denotes the priority of the operation
 */
public enum AsyncDataFetcherQueuePriority{

	LOW(0),
	HIGH(1);

	private int value;

	/**
	 * @param value
	 */
	private AsyncDataFetcherQueuePriority(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}

/**
 * The path to which this file has to be saved 
 */
private String filePath;
/**
 * Store all POST/ GET Params here
 */
private ArrayList<IDParam> postData;
private ArrayList<IDParam> headerData;

private String postBody;
/**
 * The URL to the operation
 */
private String UrlConnection;
/**
 * THe datatype of this fetch operation
 */
private IDDataController.IDDataControllerDataType dataType;
/**
 * The Fetching mode - GET/POST..,
 */
private AsyncDataFetcherRequestMode requestMode;
/**
 * Assign priority for all async fetches
 */
private AsyncDataFetcherQueuePriority priority;
/**
 * The GUID of this data.
 * This can be thought of, to give your own id to the queue.
 * it can be id of the user, or companyID, etc.
 */
private String dataID;
/**
 * This encapsulates the DownloadProcess Interface
 */
private IDDownloadDelegateI downloadHandler;
/**
 * This is an Enum value that allows writing the incoming data directly to a file
 */
private EnumSet<ContentPermissions> permissions;
/**
 * The fileData
 */
private byte[]  fileData;
/**
 * The viewTag to identify this operation
 */
private String viewTag;
/**
 * To compare this os=perations
 */
private static int ORDER=0;
/**
 * Each instance takes the next value of a shared static counter, so THISORDER records creation
 * order and keeps equal-mode requests first in, first out in the priority queue. The counter is
 * not synchronized.
 */
private int THISORDER = ORDER++;
private IDCustomStreamParser streamParser;
private boolean urlEncodedFormEntity;
private String etag;
private int statusCode;

public IDAsyncDataFetcherContent(String urlConnection,IDDataController.IDDataControllerDataType dataType,String dataID,AsyncDataFetcherQueuePriority priority,IDDownloadDelegateI DataDownloadProcessI)
{
	this.UrlConnection = urlConnection;
	this.dataType = dataType;
	this.requestMode = AsyncDataFetcherRequestMode.GET;
	this.priority = priority;
	this.dataID = dataID;
	this.downloadHandler = DataDownloadProcessI;
	//If the permissions is not set, NONE HAS access
	this.permissions = EnumSet.noneOf(ContentPermissions.class);
	this.urlEncodedFormEntity = false;

}
public IDAsyncDataFetcherContent(String urlConnection,IDDataController.IDDataControllerDataType dataType,String dataID,AsyncDataFetcherQueuePriority priority,IDDownloadDelegateI DataDownloadProcessI,AsyncDataFetcherRequestMode requestMode) {


	this.UrlConnection = urlConnection;
	this.dataType = dataType;
	this.requestMode = requestMode;
	this.priority = priority;
	this.dataID = dataID;
	this.downloadHandler = DataDownloadProcessI;
	//If the permissions is not set, NONE HAS access
	this.permissions = EnumSet.noneOf(ContentPermissions.class);
	this.urlEncodedFormEntity = false;
}
public IDAsyncDataFetcherContent(String urlConnection,IDDataController.IDDataControllerDataType dataType,String dataID,AsyncDataFetcherQueuePriority priority,IDDownloadDelegateI DataDownloadProcessI,ArrayList<IDParam> postData) {

	// Convenience form for POST with no save path. The empty path is stored as the file path.
	this(urlConnection, dataType, dataID, priority, DataDownloadProcessI, postData, "", AsyncDataFetcherRequestMode.POST);


}
public IDAsyncDataFetcherContent(String urlConnection,IDDataController.IDDataControllerDataType dataType,String dataID,AsyncDataFetcherQueuePriority priority,IDDownloadDelegateI DataDownloadProcessI,ArrayList<IDParam> postData,String path,AsyncDataFetcherRequestMode requestMode) {
	this.UrlConnection = urlConnection;
	this.dataType = dataType;
	this.priority = priority;
	this.dataID = dataID;
	this.downloadHandler = DataDownloadProcessI;
	this.postData = postData;
	this.requestMode = requestMode;
	this.filePath = path;
	//If the permissions is not set, NONE HAS access
	this.permissions = EnumSet.noneOf(ContentPermissions.class);
	this.urlEncodedFormEntity = false;
}
/**
 * To download items to disk
 * 
 * @param urlConnection
 * @param toFile - set this as path
 * @param dataType
 * @param dataID
 * @param priority
 * @param DataDownloadProcessI
 */
public IDAsyncDataFetcherContent(String urlConnection,String toFile,IDDataController.IDDataControllerDataType dataType,String dataID,AsyncDataFetcherQueuePriority priority,IDDownloadDelegateI DataDownloadProcessI)
{
	this.UrlConnection = urlConnection;
	this.filePath = toFile;
	this.dataType = dataType;
	this.priority = priority;
	this.dataID = dataID;
	this.requestMode = AsyncDataFetcherRequestMode.GET;
	this.downloadHandler = DataDownloadProcessI;
	//If the permissions is not set, NONE HAS access
	this.permissions = EnumSet.noneOf(ContentPermissions.class);
	// Only this constructor enables writing the response straight to filePath instead of keeping
	// it in memory.
	this.permissions.add(ContentPermissions.WRITE_FILE_TO_DISK);
	this.urlEncodedFormEntity = false;

}
	public String getUrlConnection() {

	String phpParams = "";
	//Append the GET parameters as query string
	if (this.postData != null) {

	for (IDParam iDParam:this.postData) {
		
		
		if(iDParam.getIdParamRequestType() == IDParam.IDParamRequestType.GET){
			// The first parameter opens the query with "?" and every later one is joined with "&".
			phpParams += (phpParams.length()==0?"?":"&")+ iDParam.getName() + "=" + Uri.encode(iDParam.getStringValue());
		}
	}
	}
	if(this.UrlConnection.contains("?"))
	Log.d("IDAsyncDataFetcherCon", "Url wrongly generated, use parameters instead: " + this.UrlConnection);
	
	
	// If the stored URL already holds a "?", GET parameters are dropped entirely rather than
	// merged. Otherwise they are appended, e.g. "/a" with GET params x=1, y=2 becomes
	// "/a?x=1&y=2". Values are URL-encoded, e.g. "a b" becomes "a%20b".
	return this.UrlConnection.contains("?")?this.UrlConnection:this.UrlConnection + phpParams;
	
}
public IDDataController.IDDataControllerDataType getDataType() {
	return dataType;
}

public AsyncDataFetcherQueuePriority getPriority()
{

	return this.priority;
}
public AsyncDataFetcherRequestMode getRequestMode() {
	return requestMode;
}
/**
 * Method to get the request parameters
 * @return
 */
public ArrayList<IDParam> getPostData() {
	return postData;
}
public void setPostBody(String postbody){

	this.postBody = postbody;
}
public byte[] getFileData() {
	return fileData;
}
public void setFileData(byte[] fileData) {
	this.fileData = fileData;
}
public IDDownloadDelegateI getDownloadHandler() {
	return downloadHandler;
}
public String getViewTag() {
	return viewTag;
}
public void setViewTag(String viewTag) {
	this.viewTag = viewTag;
}

public void setFilePath(String path){

	this.filePath = path;
}
public String getPath(){

	return this.filePath;
}

public EnumSet<ContentPermissions> getPermissions() {
	return permissions;
}
public String getDataID() {
	return dataID;
}

@Override
public int compareTo(IDAsyncDataFetcherContent another) {
	
	// Requests with a higher request-mode value sort first, so DELETE, PUT, POST, then GET. Within
	// one mode, lower THISORDER sorts first. The priority field takes no part in ordering.
	if (another.getRequestMode().getValue() == this.getRequestMode().getValue() ) {
		return this.THISORDER - another.THISORDER;
	}else {
		return another.getRequestMode().getValue() - this.getRequestMode().getValue();
	}
}

public ArrayList<IDParam> getHeaders() {
	return this.headerData;
}
public void setHeaders(ArrayList<IDParam> headerData) {
	this.headerData = headerData;
}

public String getPostString() throws Exception {

	// An explicit body set through setPostBody takes precedence over all POST parameters.
	if (Helpers.isSet(this.postBody)) {
		return this.postBody;
	}
	
	String retval = "{";
	if (this.postData!=null) {
		for(IDParam item:this.postData){

			// Only POST or BOTH parameters with a non-null value are written into the JSON object.
			// GET and HEADER parameters are skipped.
			if  ((item.getIdParamRequestType() == IDParam.IDParamRequestType.POST || item.getIdParamRequestType() == IDParam.IDParamRequestType.BOTH)&& item.getValue()!=null){
				// A comma goes in only once something follows the opening brace, so no leading or
				// trailing comma appears.
				if (retval.length()>1){
					retval += ",";
				}
				String value = "";
				switch (item.getIdParamType()) {
				case STRING:
					// String values are quoted, with backslashes escaped before quotes so the
					// added escapes are not doubled. For example a"b becomes "a\"b". Newlines,
					// carriage returns and tabs are escaped as \n, \r and \t.
					value = '"'  +
							item.getValue().toString().replace("\\", "\\\\").replace("\"","\\\"")
							.replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t")
							+ '"';
					break;
				case JSON:
				case BOOL:
				case DOUBLE:
				case FLOAT:
				case INT:
					// These types are written raw, so JSON values must already be valid JSON and
					// numbers must render in JSON form.
					value = item.getStringValue();
					break;
		
				default:
					throw new Exception("Unsupported parameter");
				}
				// Names are inserted without escaping.
				retval+="\"" + item.getName() +"\":"+  value;
			}

		}
	}
	retval +="}";
	return retval;
}

public IDCustomStreamParser getStreamParser(){
	return this.streamParser;
}

public void setStreamParser(IDCustomStreamParser parser){

	this.streamParser = parser;
}

public boolean hasStreamParser(){
	return (this.streamParser != null);
}
public HttpEntity getEntity() {
	try {
		// urlEncodedFormEntity is set false by every constructor and has no setter, so the JSON
		// string branch is the one taken.
		if (urlEncodedFormEntity) {

			 ArrayList<NameValuePair> nvp = new ArrayList<NameValuePair>();
			  if (this.getPostData() != null) {

				  for (IDParam iDParam : this.getPostData()) {
					  
					  if  ((iDParam.getIdParamRequestType() == IDParam.IDParamRequestType.POST || iDParam.getIdParamRequestType() == IDParam.IDParamRequestType.BOTH)){
						  
					  nvp.add(new BasicNameValuePair(iDParam.getName(), iDParam.getStringValue()));
					  }
				}
			}
			 
			  UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(nvp,"UTF8");
			  // getContentType iterates the headers and fails on a null list. The queue fills in
			  // headers before building the entity. Any exception makes this method return null.
			  urlEntity.setContentType(IDAsyncDataFetcherQueue.getContentType(getHeaders()));
			  return urlEntity;
		} else {
			 StringEntity se = new StringEntity(getPostString(), "UTF8");
			 se.setContentType(IDAsyncDataFetcherQueue.getContentType(getHeaders()));
			return se;
		}

	} catch (Exception e) {
		e.printStackTrace();
		return null;
	}
}
public int getStatusCode() {
	
	
		
		return this.statusCode;
	
}
public void setStatusCode(int statusCode) {
	
	this.statusCode = statusCode;
}
public String getETag() {

return this.etag;
}
public void setETag(String eTag){

this.etag = eTag;

}
}

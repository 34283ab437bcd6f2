/*
 * Runs HTTP requests from a single shared queue, letting at most MAX_CONNECTIONS of them be in
 * flight at once. push adds a request to a priority queue, and startNext moves the head of that
 * queue into activeTasks and launches a DownloadTask for it. Each task builds the request, runs it
 * in the background, and stores the status code, ETag, response headers and body on its content
 * object. Back on the UI thread it calls the content's download handler, removes itself from
 * activeTasks and calls startNext, so each finished task frees its slot for the next queued
 * request.
 */
package velrolor.datafetch;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * The IDAsyncDataFetcherQueue is a singleton class that will be queued for ASYNC data fetch operations
 * 
 * 
 */
public class IDAsyncDataFetcherQueue {

	/**
	 * The instance of the queue that is running
	 */
	private static IDAsyncDataFetcherQueue asyncDataFetcher;
	/**
	 * These defaults are added to a request only when its headers lack a header of the same name,
	 * compared without regard to case.
	 */
	private static String mContentType = "Content-Type";
	private static String mContentTypeValue = "application/json";
	private static String mAcceptEncoding = "Accept-Encoding";
	private static String mAcceptEncodingValue = "gzip, deflate";
	/**
	 * At most this many requests run together, because push only starts one while fewer than this
	 * are active.
	 */
	protected int MAX_CONNECTIONS = 3;
	/**
	 * Connection and socket timeouts, in milliseconds, are applied to each task's client; 20000 is
	 * 20 seconds.
	 */
	protected int CONNECTION_TIMEOUT = 20000; //ms
	protected int SO_TIMEOUT = 20000; // ms
	/**
	 * The active tasks are the connections that are going on. 
	 * All items in the array indicate that a task is currently active.
	 */
	private Queue<IDAsyncDataFetcherContent> activeTasks = new LinkedBlockingQueue<IDAsyncDataFetcherContent>();
	/**
	 * Queued tasks, awaiting execution
	 */
	private PriorityQueue<IDAsyncDataFetcherContent> queuedTasks = new PriorityQueue<IDAsyncDataFetcherContent>();


	/**
	 * Return Singleton
	 * @return the singleton async fetcher
	 */
	public static IDAsyncDataFetcherQueue getInstance() {
		// The instance is created lazily on the first call and reused after that.
		if (asyncDataFetcher == null) {
			asyncDataFetcher = new IDAsyncDataFetcherQueue();
		}
		return asyncDataFetcher;
	}
	private IDAsyncDataFetcherQueue() {

	}
	public void cancelAll() {
		// Only requests still waiting are dropped; tasks already in activeTasks run to completion
		// and still call their handlers.
		this.queuedTasks.clear();
	}
	public int activeTasksCount() {

		return this.activeTasks.size();
	}
	public void push(IDAsyncDataFetcherContent request) {

		this.queuedTasks.add(request);
		// When every slot is busy the request just waits; a finishing task's onPostExecute calls
		// startNext and picks it up.
		if (this.activeTasks.size() < MAX_CONNECTIONS){
			startNext();
		}
	}

	@SuppressLint("NewApi")
	public void startNext(){
		IDAsyncDataFetcherContent nextRequest;


		if (!this.queuedTasks.isEmpty()) {
			// The queue orders by IDAsyncDataFetcherContent.compareTo, so a higher request-mode
			// value comes out first (DELETE, then PUT, POST, GET), with earlier-created requests
			// first within the same mode; the priority field is not consulted.
			nextRequest = this.queuedTasks.poll();
			// Move the pending request to the current requests list
			if (this.activeTasks !=null && nextRequest!= null) {

				this.activeTasks.add(nextRequest);
				DownloadTask dt = new DownloadTask();
				// On HONEYCOMB and later the thread pool executor lets several tasks run in
				// parallel, up to the cap set in push.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					dt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, nextRequest);
				} else {
					dt.execute(nextRequest);
				}
			}
		} 
	}


	
	private boolean headerExists(ArrayList<IDParam> pList, String header) {

		for (IDParam idParam : pList) {
			// A header named "content-type" matches "Content-Type", because the comparison ignores
			// case.
			if (idParam.getName().equalsIgnoreCase(header)) {
				return true;
			}
		}
		return false;
	}

	public static String getContentType(ArrayList<IDParam> pList){
		// Returns the value of the first Content-Type header in the list, or "application/json"
		// when none is present; the list must not be null.
		for (IDParam idParam : pList) {
			if (idParam.getName().equalsIgnoreCase(mContentType)) {
				return idParam.getStringValue();
			}
		}
		return mContentTypeValue;
	}
	/**
	 * This goes through the visible view, and tries to find the matching tag
	 * @param gv
	 * @param tag
	 * @return
	 */
	private View getViewByTag(ListView gv,String tag) {

		// if we are using ListView
		for (int pos=0;pos<=gv.getLastVisiblePosition() - gv.getFirstVisiblePosition();pos++) {

			// Only the visible rows are scanned: with first visible position 10 and last 14,
			// children 0 through 4 are checked.
			View v =  gv.getChildAt(pos);
			String vTag = (String)v.getTag();

			if (vTag!=null &&tag.compareTo(vTag) == 0) {
				return v;
			}
		}
		return null;
	}
	
	
	/**
	 * Reads the stream in 8192-byte chunks until it ends and closes it afterwards; fileLength is
	 * not used, so the size comes only from the bytes actually read.
	 */
	private byte[] inputstreamToByteArray(InputStream is, long fileLength)
			throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int nRead;
		byte[] data = new byte[8192];

		while ((nRead = is.read(data, 0, data.length)) != -1) {
			buffer.write(data, 0, nRead);
		}	

		is.close();

		buffer.flush();

		return buffer.toByteArray();

	}

	private class DownloadTask extends AsyncTask<IDAsyncDataFetcherContent, Integer, byte[]>{


		/**
		 * Set in doInBackground and read again on the UI thread in onProgressUpdate and
		 * onPostExecute.
		 */
		IDAsyncDataFetcherContent content;
		boolean failed;

		HttpClient httpClient;
		private HttpUriRequest getRequest() {


			// The default headers have to be added before getEntity runs, because getEntity reads
			// Content-Type from this same list.
			if (content.getHeaders() == null) {
				content.setHeaders(new ArrayList<IDParam>());
			}
			if (!headerExists(content.getHeaders(), mContentType)) {
				content.getHeaders().add(new IDParam(mContentType, mContentTypeValue, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.HEADER));
			}
			if (!headerExists(content.getHeaders(), mAcceptEncoding)) {
				content.getHeaders().add(new IDParam(mAcceptEncoding, mAcceptEncodingValue, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.HEADER));
			}

			try {
				switch (content.getRequestMode()) {

				case PUT:
					HttpPut httpPut = new HttpPut(content.getUrlConnection());
					httpPut.setEntity(content.getEntity());
					return httpPut;
				case POST:
					HttpPost httpPost = new HttpPost(content.getUrlConnection());
					httpPost.setEntity(content.getEntity());
					return httpPost;
				case GET:
					return new HttpGet(content.getUrlConnection());
				case DELETE:
					return new HttpDelete(content.getUrlConnection());
				default:
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected byte[]  doInBackground(IDAsyncDataFetcherContent... param) {

			BasicHttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);
			this.httpClient = new DefaultHttpClient(httpParameters);

			this.content = param[0];
			
			byte[] byteArr = null;
				try {
					// A null request from getRequest makes the header loop below throw, and the
					// catch then marks the task as failed.
					HttpUriRequest httpMethod = this.getRequest();
					
					for (IDParam iDParam : this.content.getHeaders()) {
						httpMethod.addHeader(iDParam.getName(), iDParam.getStringValue());
						
					}

					long starTime = System.currentTimeMillis();
					HttpResponse response = this.httpClient.execute(httpMethod);
					Log.d("velroLor", "Ping: " + (System.currentTimeMillis()-starTime) + "ms @ " + httpMethod.getURI() );
					starTime = System.currentTimeMillis();
					if (response != null) {

					  int result = response.getStatusLine().getStatusCode();
					  content.setStatusCode(result);
					 // A 304 response returns null without setting failed, so the handler's
					 // OnSucces receives null file data; statusCode lets it tell this case apart.
					 if( result == HttpStatus.SC_NOT_MODIFIED){
					  
						//We have a cached file
						  return null;
					  }
					
					 //Decode gzip content
					 Header contentEncoding = response.getFirstHeader("Content-Encoding");
					 boolean encodingGzip =(contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip"));
					 
					 //Get the etag and set it in the datafetch
					 
					 Header eTagHeader = response.getFirstHeader("ETag");
					 String eTag = eTagHeader == null? null:eTagHeader.getValue();
					 
					HttpEntity httpEntity = response.getEntity();

					long fileLength = httpEntity.getContentLength();
					InputStream input = httpEntity.getContent();

					
					// The body is decompressed when the server states gzip or deflate.
					if (encodingGzip) {
						input = new GZIPInputStream(input);
					} else if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("deflate")) {
						input = new InflaterInputStream(input);
					}
					
					// Copy the response headers into the content
					for (Header responseHeader : response.getAllHeaders()) {
						
						//Remove existing
						for (IDParam header : this.content.getHeaders()) {
							// Names are compared case-sensitively here, so a response header that
							// differs only in case is added alongside the request header.
							if (header.getName().equals(responseHeader.getName())) {
								this.content.getHeaders().remove(header);
								// Breaking right after the remove stops the for-each before it can
								// hit a ConcurrentModificationException.
								break;
							}
						}
						
						this.content.getHeaders().add(new IDParam(responseHeader.getName(), responseHeader.getValue(), IDParam.IDParamType.STRING, IDParam.IDParamRequestType.HEADER));
						
					}
					

					//Set the eTag
					
					content.setETag(eTag);
					 
					//If a parser was defined -> use that
					if (content.hasStreamParser()) {
						
						// Only one of three paths consumes the body: a parser, a disk write, or a
						// byte array. byteArr stays null unless the byte-array path runs.
						content.getStreamParser().Parse(input, content);
						
					}else {
						
						//Check permissions
						if (content.getPermissions().contains(IDAsyncDataFetcherContent.ContentPermissions.WRITE_FILE_TO_DISK)) {
							
							this.writeFileToDisk(input, fileLength, content.getPath());
							
						}else {
							response.getEntity();
							byteArr =inputstreamToByteArray( input,  fileLength);
						}
					}
					Log.d("velroLor", "Download: " + (System.currentTimeMillis()-starTime) + "ms @ " + httpMethod.getURI() );
			}
			} catch (Exception e) {
				e.printStackTrace();
				//Mark it as failed; onPostExecute reports it on the UI thread
			
					failed = true;

			}
			return byteArr;

		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			// Forwards the first progress value, together with the view tag, to the handler on the
			// UI thread.
			content.getDownloadHandler().onProgressUpdate(content,values[0],content.getViewTag());




		}

		@Override
		protected void onPostExecute(byte[]  result) {

			super.onPostExecute(result);
			// File data is set before the handler is called, so OnFail and OnSucces can both read
			// it, and it is null after a failure.
			content.setFileData(result);
			if (failed) {
				content.getDownloadHandler().OnFail(content);
			} else {
				content.getDownloadHandler().OnSucces(content);
			}
			//remove this task from Actives
			activeTasks.remove(content);
			Log.i("TASK FINISHED", "timestamp: ");
			Log.i("DataFetcherQueue", "Active: " + activeTasks.size() + ", Queued: " + queuedTasks.size() );
			startNext();

		}


		/**
		 * Copies the stream to filePath in 8192-byte chunks, replacing any existing file, then
		 * closes both streams; fileLength is not used.
		 */
		private void writeFileToDisk(InputStream is,long fileLength,String filePath) throws IOException{
			// Open a local file to write the response
            OutputStream fileOutput = new FileOutputStream(new File(filePath));

            int bytesRead;
            byte[] buffer = new byte[8192];
            while((bytesRead = is.read(buffer)) != -1) {
                fileOutput.write(buffer, 0, bytesRead);
            }
            fileOutput.flush();
            fileOutput.close();
            is.close();
		}

	}
}

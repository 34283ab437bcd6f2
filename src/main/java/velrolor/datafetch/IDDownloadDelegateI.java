package velrolor.datafetch;

/**
 * Callbacks of one IDAsyncDataFetcherQueue download, on the UI thread: OnFail when the download
 * throws, otherwise OnSucces.
 */
public interface IDDownloadDelegateI {
	public void onProgressUpdate(IDAsyncDataFetcherContent asyncDataFetchContent, int progress, String viewTag);
	/**
	 * The content may be null, because ImageDownloader calls this with null for a file already on
	 * disk.
	 */
	public void OnSucces(IDAsyncDataFetcherContent asyncDataFetchContent);
	public void OnFail(IDAsyncDataFetcherContent asyncDataFetchContent);
}

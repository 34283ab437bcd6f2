package velrolor.datafetch;

/**
 * Callbacks of one IDAsyncDataFetcherQueue download. OnFail runs on the worker thread when the
 * download throws; OnSucces always follows on the UI thread, with null file data after a failure.
 */
public interface IDDownloadDelegateI {
	public void onProgressUpdate(IDAsyncDataFetcherContent asyncDataFetchContent, int progress, String viewTag);
	public void OnSucces(IDAsyncDataFetcherContent asyncDataFetchContent);
	public void OnFail(IDAsyncDataFetcherContent asyncDataFetchContent);
}

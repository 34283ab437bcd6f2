package velrolor.datafetch;

/**
 * Sends one response to onResponse when the download ends; mParser must be set by the caller
 * before the download finishes.
 */
public abstract class IDDownloadCallback <T extends IDDataParser> implements IDDownloadDelegateI {
    public T mParser;
    public boolean mFail;
    
    public IDDownloadCallback() {
        
    }
    
    @Override
    public void onProgressUpdate(IDAsyncDataFetcherContent asyncDataFetchContent,
            int progress, String timeEstimate) {
    }

    @Override
    public void OnSucces(IDAsyncDataFetcherContent asyncDataFetchContent) {
        onResponse(!mFail, mParser);
    }

    @Override
    public void OnFail(IDAsyncDataFetcherContent asyncDataFetchContent) {
        mFail=true;
        onResponse(false, mParser);
    }
    
    public abstract void onResponse(boolean success, T parser);
}

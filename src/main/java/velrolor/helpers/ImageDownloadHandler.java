/*
 * Abstract download callback that reports each finished image fetch, on success or failure, first
 * to its ImageDownloader and then to the subclass through Complete. SetDownloader must be called
 * before either callback runs, since both dereference parent.
 */
package velrolor.helpers;

import velrolor.datafetch.IDAsyncDataFetcherContent;
import velrolor.datafetch.IDDownloadDelegateI;

import java.io.File;

public abstract class ImageDownloadHandler implements IDDownloadDelegateI {
	
	ImageDownloader parent;
	boolean onDisk = false;
	File fileLocation = null;
	
	/**
	 * Starts true and is cleared only by OnFail.
	 */
	private boolean success = true;
	
	void SetDownloader(ImageDownloader parent)
	{
		this.parent = parent;
	}
	
	@Override
	public void onProgressUpdate(IDAsyncDataFetcherContent downLoader, final int progress, final String data) {
		
	}
	
	@Override
	public void OnSucces(final IDAsyncDataFetcherContent downLoader) {
		// The parent downloader is told before Complete runs.
		parent.finished(fileLocation);

		Complete(onDisk, success, fileLocation);
	}
	
	@Override
	public void OnFail(final IDAsyncDataFetcherContent downLoader) {
		success = false;
		parent.finished(fileLocation);
		Complete(onDisk, success, fileLocation);
	}
	
	public abstract void Complete(boolean isOnDisk, boolean success, File fileLocation);
}

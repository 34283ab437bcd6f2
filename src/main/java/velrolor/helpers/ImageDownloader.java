package velrolor.helpers;

import velrolor.datafetch.IDAsyncDataFetcherContent;
import velrolor.datafetch.IDAsyncDataFetcherQueue;
import velrolor.datafetch.IDDataController;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads images straight to files through the fetcher queue. A file already on disk is
 * reported at once, without a download.
 */
public class ImageDownloader {
	/** Files being downloaded; each handler takes its file off when it is done. */
	final Set<File> downloading = new HashSet<File>();

	public void download(String url, File file, ImageDownloadHandler handler) {
		handler.SetDownloader(this);
		handler.fileLocation = file;
		// The handler gets its downloader, file and onDisk state before any callback can run.
		handler.onDisk = file.exists();
		if (handler.onDisk) {
			// Reported at once with null content, since no fetch content exists.
			handler.OnSucces(null);
		} else {
			downloading.add(file);
			IDAsyncDataFetcherQueue.getInstance().push(new IDAsyncDataFetcherContent(url, file.getPath(), IDDataController.IDDataControllerDataType.IMAGE, file.getName(), IDAsyncDataFetcherContent.AsyncDataFetcherQueuePriority.LOW, handler));
		}
	}

	/**
	 * Called by the handler when it is done. Removing a file that is not in the set does nothing.
	 */
	void finished(File file) {
		downloading.remove(file);
	}
}

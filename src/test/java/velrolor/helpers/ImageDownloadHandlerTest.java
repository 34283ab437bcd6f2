/*
 * Runs ImageDownloader against a local server and records each completion report as on-disk,
 * success and file name. The first download writes the reply to its file. A second call for the
 * same file is answered from disk with no request. After the server stops, a download to a new
 * file fails. At the end the downloader holds no pending download.
 */
package velrolor.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import velrolor.LocalServer;

/** An image downloaded to its file, then found on disk without a download; a failed download reported as such. */
@RunWith(RobolectricTestRunner.class)
public class ImageDownloadHandlerTest {

    private final List<String> told = new ArrayList<String>();

    /**
     * Each report is written as "isOnDisk success name", the form the final list compares.
     */
    private ImageDownloadHandler handler() {
        return new ImageDownloadHandler() {
            @Override
            public void Complete(boolean isOnDisk, boolean success, File fileLocation) {
                told.add(isOnDisk + " " + success + " " + fileLocation.getName());
            }
        };
    }

    @Test
    public void imageIsDownloadedOnceToItsFile() throws Exception {
        final List<String> requests = new ArrayList<String>();
        HttpServer server = LocalServer.start((ex, body) -> {
            requests.add(ex.getRequestURI().getPath());
            return "PNG-DATA";
        });
        File lamp = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lamp.png");
        ImageDownloader downloader = new ImageDownloader();
        try {
            downloader.download(LocalServer.url(server) + "/lamp.png", lamp, handler());
            LocalServer.waitFor("the download", () -> told.size() == 1);
            // The file holds exactly the bytes the server returned.
            assertEquals("PNG-DATA", new String(Files.readAllBytes(lamp.toPath()), "UTF-8"));

            downloader.download(LocalServer.url(server) + "/lamp.png", lamp, handler());
            // Still one request after the second call, so a file already on disk is not downloaded
            // again.
            assertEquals(Arrays.asList("/lamp.png"), requests);
        } finally {
            server.stop(0);
        }
        // The server is stopped now, so this download to a new file can only fail.
        downloader.download(LocalServer.url(server) + "/pole.png", new File(lamp.getParentFile(), "pole.png"), handler());
        LocalServer.waitFor("the failed download", () -> told.size() == 3);
        // Fresh success, then found on disk, then a download that failed and was not on disk.
        assertEquals(Arrays.asList("false true lamp.png", "true true lamp.png", "false false pole.png"), told);
        // Every download is removed from the pending set once it has finished, including the
        // failed one.
        assertTrue(downloader.downloading.isEmpty());
    }
}

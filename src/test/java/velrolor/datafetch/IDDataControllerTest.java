/*
 * Drives IDDataController through two load rounds against a local HTTP server and records, in
 * order, every callback it makes to its delegate. The first test runs a round that fetches the
 * version source and then a source allowed to come from the cache. It checks that the newest
 * version is saved under the source's key. A second round then fills that source from the saved
 * reply before any download finishes. The second test registers a source that wants fresh data and
 * whose server is already stopped. It checks that nothing loads from the cache and that the failed
 * download ends in failure callbacks only, with no completion.
 */
package velrolor.datafetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import velrolor.LocalServer;
import velrolor.match.IDMResUserParser;

/** A load round: the version, then each source fetched and saved; the next round loads a current source from the cache. */
@RunWith(RobolectricTestRunner.class)
public class IDDataControllerTest {

    /**
     * The controller is its own delegate, so one object both runs the loading and records what it
     * is told; the tests compare the recorded list against an exact expected sequence.
     */
    static class Controller extends IDDataController implements IDDataControllerDelegateI {
        /**
         * Callback names in arrival order; progress updates are not recorded, so the counts the
         * tests wait for cover only results.
         */
        final List<String> told = new ArrayList<String>();

        /**
         * Every source is told its newest version is "v2", which the first round is then expected
         * to store for the lamps source.
         */
        @Override public String getNewestVersionForDataSource(IDDataSource source) { return "v2"; }
        @Override public void OnDataLoadProgressUpdate(int progress, String timeEstimate) { }
        @Override public void OnDataLoadFail() { told.add("fail"); }
        @Override public void OnDataLoadSuccesfull(String dataID) { told.add("current " + dataID); }
        @Override public void OnDataLoadSuccesfull(IDAsyncDataFetcherContent content) { told.add("fetched " + content.getDataID()); }
        /**
         * These three record "complete", "cache complete" and "failed", the entries that appear in
         * the expected lists below.
         */
        public void dataLoadComplete() { told.add("complete"); }
        public void dataLoadFromCacheComplete() { told.add("cache complete"); }
        public void dataLoadFailed() { told.add("failed"); }
    }

    /** A controller as an app start makes it: the version source and one source, then startGetData. */
    private Controller round(String url) {
        Controller controller = new Controller();
        controller.setCallbackDelegate(controller);
        // The fourth argument is false here and true for lamps; the second test describes a false
        // source as one that wants fresh data.
        controller.setVersionSource(new IDDataSource(url + "/version", new IDMResUserParser(), "version", false));
        controller.registerDataSource(new IDDataSource(url + "/lamps", new IDMResUserParser(), "lamps", true), "lamps");
        // The next round reads the cached lamps parser straight after this returns, without
        // waiting, so a cache load must already be done by then.
        controller.startGetData();
        return controller;
    }

    @Test
    public void sourceIsFetchedAndSavedThenLoadedFromTheCacheOnTheNextRound() throws Exception {
        // The server's handler runs on its own threads while the test thread reads the list, hence
        // a copy-on-write list.
        final List<String> requests = new CopyOnWriteArrayList<String>();
        HttpServer server = LocalServer.start((ex, body) -> {
            requests.add(ex.getRequestURI().getPath());
            // The reply echoes the request path as the user id, so a parser showing "/lamps"
            // proves it holds the lamps reply saved by the first round.
            return "{\"ok\":true,\"user\":[{\"id\":\"" + ex.getRequestURI().getPath() + "\"}]}";
        });
        try {
            Context app = RuntimeEnvironment.getApplication();
            // The same "data" preferences are read back below to find the saved source version.
            IDDataPersister.init(IDDataPersister.IDDataPersisterPath.CACHE, app.getCacheDir(), app.getSharedPreferences("data", 0), app);
            String url = LocalServer.url(server);

            final Controller first = round(url);
            // Three callbacks end the first round: the version fetched, completion, then the lamps
            // download.
            LocalServer.waitFor("the first round", () -> first.told.size() == 3);
            assertEquals(Arrays.asList("fetched version", "complete", "fetched lamps"), first.told);
            assertEquals("v2", app.getSharedPreferences("data", 0).getString("IDDataSrc_lamps", null));

            // Same URL and a fresh controller, so the only state carried over is what the
            // persister saved.
            final Controller next = round(url);
            IDMResUserParser lamps = (IDMResUserParser) next.getDataSource("lamps").getParser();
            assertEquals("/lamps", lamps.getIdMatchRes().getUser().get(0).getId());
            LocalServer.waitFor("the next round", () -> next.told.size() == 4);
            // Cache completion and the current lamps source come first, then completion, and the
            // version is fetched again.
            assertEquals(Arrays.asList("cache complete", "current lamps", "complete", "fetched version"), next.told);
            // Three requests over both rounds: the version twice but lamps only once, so the
            // second round never downloaded it.
            assertEquals(Arrays.asList("/version", "/lamps", "/version"), requests);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void sourceWantingFreshDataIsNotCompletedFromTheCacheAndItsFailedDownloadIsOnlyAFailure() throws Exception {
        HttpServer server = LocalServer.start((ex, body) -> "{\"ok\":true,\"user\":[{\"id\":\"v\"}]}");
        // Started and stopped at once, so its URL points at a port with nothing listening and the
        // download must fail.
        HttpServer gone = LocalServer.start((ex, body) -> "");
        gone.stop(0);
        try {
            Context app = RuntimeEnvironment.getApplication();
            IDDataPersister.init(IDDataPersister.IDDataPersisterPath.CACHE, app.getCacheDir(), app.getSharedPreferences("data", 0), app);
            final Controller controller = new Controller();
            controller.setCallbackDelegate(controller);
            controller.setVersionSource(new IDDataSource(LocalServer.url(server) + "/version", new IDMResUserParser(), "version", false));
            // a source that wants fresh data: no cached round for it
            controller.registerDataSource(new IDDataSource(LocalServer.url(gone) + "/poles", new IDMResUserParser(), "poles", false), "poles");
            controller.startGetData();
            // Checked right after startGetData, because a cache load would already have happened
            // synchronously by then.
            assertFalse(controller.hasDataLoadedFromCache());
            LocalServer.waitFor("the failed source", () -> controller.told.size() == 3);
            // The queue is a shared singleton, so the test waits until it holds no active task
            // before stopping its server.
            LocalServer.waitFor("the queue to finish", () -> IDAsyncDataFetcherQueue.getInstance().activeTasksCount() == 0);
            // "failed" and "fail" arrive with no "complete", so a failed fresh source never counts
            // as a finished load.
            assertEquals(Arrays.asList("fetched version", "failed", "fail"), controller.told);
        } finally {
            server.stop(0);
        }
    }
}

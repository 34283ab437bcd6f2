/*
 * Runs IDMatchController against a local match server that answers by the action in the query
 * string and records each request's method, raw query and body. Creating the local user comes
 * first, then its messages are loaded, and only then is the controller initialized; the delegate
 * hears of each in that order. The returned id is saved to the "match" preferences. A friends
 * lookup by Twitter ids is then sent as a POST, and its users can be found by id afterwards.
 */
package velrolor.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import velrolor.datafetch.IDDataPersister;
import velrolor.match.IDMatchController.IDMatchControllerNetwork;

/** The match server's local user: created, its messages and then its friends loaded, each told to the delegate. */
@RunWith(RobolectricTestRunner.class)
public class IDMatchControllerTest {

    @Test
    public void localUserIsCreatedAndItsMessagesAndFriendsLoaded() throws Exception {
        // The handler adds from server threads while the test reads, hence a copy-on-write list.
        final List<String> requests = new CopyOnWriteArrayList<String>();
        HttpServer server = LocalServer.start((ex, body) -> {
            String query = ex.getRequestURI().getRawQuery();
            requests.add(ex.getRequestMethod() + " " + query + " " + body);
            if (query.contains("action=USER"))
                return "{\"ok\":true,\"user\":[{\"id\":\"u7\",\"token\":\"t9\",\"nickname\":\"Ann B\",\"fb_id\":\"fb1\"}]}";
            if (query.contains("action=GET_MESSAGES"))
                return "{\"ok\":true,\"chat\":[{\"id\":\"m1\",\"from_id\":\"u3\",\"msg\":\"lamp 7 is out\"}]}";
            // Any other action, here the active friends lookup, gets the users reply.
            return "{\"ok\":true,\"users\":[{\"user_id\":\"u3\",\"twitter_id\":\"tw3\"}]}";
        });
        try {
            Context app = RuntimeEnvironment.getApplication();
            IDDataPersister.init(IDDataPersister.IDDataPersisterPath.CACHE, app.getCacheDir(), app.getSharedPreferences("match", 0), app);
            // The base URL already has v=1, and each request keeps it first, followed by its own
            // params.
            IDMatchController controller = new IDMatchController(LocalServer.url(server) + "/match?v=1", new IDMResUserParser());
            // The user has no id yet, so the first request sends user_id empty.
            controller.setLocalUser(new IDMatchLocalUser("", "Ann B", "fb1", "", "", "p.png"));
            final List<String> told = new ArrayList<String>();
            controller.setCallbackDelegate(new IDMatchControllerDelegateI() {
                public void matchControllerInitialized() { told.add("initialized"); }
                public void localUserReady() { told.add("user"); }
                public void userFriendsReady() { told.add("friends"); }
                public void messagesLoaded() { told.add("messages"); }
            });

            controller.createOrUpdateLocalUser();
            LocalServer.waitFor("the user and its messages", () -> told.contains("initialized"));
            // The user, then its messages, then initialization.
            assertEquals(Arrays.asList("user", "messages", "initialized"), told);
            assertEquals("u7", controller.getLocalUser().getUserId());
            assertEquals("u7", app.getSharedPreferences("match", 0).getString("IDMatchUserId", null));
            assertEquals("lamp 7 is out", controller.getMessagesChat().get(0).getMsg());

            // Returns true here; the ids are sent in the body as one comma-joined string.
            assertTrue(controller.getAllLocalUsersFriendsFromFriendIDs(new ArrayList<String>(Arrays.asList("tw3", "tw4")), IDMatchControllerNetwork.Twitter));
            LocalServer.waitFor("the friends", () -> told.contains("friends"));
            // Asked for "U3", the lookup finds the user stored as "u3".
            assertEquals("tw3", controller.getUserById("U3").getTwitter_id());
            // The messages and friends requests use the id and token from the USER reply, and the
            // nickname's space is sent as +.
            assertEquals(Arrays.asList(
                    "GET v=1&action=USER&user_id=&nickname=Ann+B&fb_id=fb1&twitter_id=&linkedin_id=&push_id=&pic_path=p.png ",
                    "GET v=1&action=GET_MESSAGES&user_id=u7&token=t9 ",
                    "POST v=1&action=GET_ACTIVE_FRIENDS&token=t9&user_id=u7&network=TWITTER {\"ids\":\"tw3,tw4\"}"), requests);
        } finally {
            server.stop(0);
        }
    }
}

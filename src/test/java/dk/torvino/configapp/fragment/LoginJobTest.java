/*
 * Covers logging in with an access key, refusing an unknown key, and signing out. login() and
 * typeKey() drive the numeric keypad. Success is judged from DataHandler's login and project data
 * and from the mode screen's signed-in text. Sign out is checked by the preferences no longer
 * holding a LOGIN entry and by a fresh start staying on the login screen.
 */
package dk.torvino.configapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;

import dk.torvino.configapp.DataHandler;
import dk.torvino.configapp.R;
import velrolor.datafetch.IDAsyncDataFetcherQueue;

public class LoginJobTest extends AppHarness {

    @Test
    public void accessKeyLogsInAndLoadsTheData() {
        login();
        assertEquals("installer", DataHandler.getLogin().getUsername());
        assertEquals(2, DataHandler.getProjects().size());
        assertTrue(text(R.id.mode_select_signed_text).endsWith("installer"));
    }

    @Test
    public void unknownKeyIsRefusedAndTheFieldCleared() {
        typeKey("99");
        // The del key removes the last typed digit.
        tap(view(R.id.numpad).findViewWithTag("del"));
        typeKey("9999999999");
        // The OK button is hidden while the key is too short to send.
        assertEquals(android.view.View.GONE, view(R.id.login_ok_btn).getVisibility());
        typeKey("9");
        tap(R.id.login_ok_btn);
        waitForToast(R.string.login_error_login);
        assertTrue(screen() instanceof FrgLogin);
        // The key field is reset to its format hint after the refusal.
        assertEquals(activity.getString(R.string.login_format), text(R.id.login_enter_key));
    }

    @Test
    public void signOutForgetsTheKeySoTheNextStartStaysOnLogin() {
        login();
        tap(R.id.mode_select_signout);
        waitForScreen(FrgLogin.class);
        assertFalse(activity.getSharedPreferences("SENECOCONFIG", Context.MODE_PRIVATE).contains("LOGIN"));
        closeApp();
        open();
        // The new start's fetches must be over before the screen is judged.
        waitFor("the back end's answers", () -> IDAsyncDataFetcherQueue.getInstance().activeTasksCount() == 0);
        assertTrue(screen() instanceof FrgLogin);
        // With no key kept, nothing is loaded on the new start.
        assertNull(DataHandler.getData());
    }
}

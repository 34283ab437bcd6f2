package dk.torvino.configapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import dk.torvino.configapp.DataHandler;
import dk.torvino.configapp.R;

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
        tap(view(R.id.numpad).findViewWithTag("del"));
        typeKey("9999999999");
        assertEquals(android.view.View.GONE, view(R.id.login_ok_btn).getVisibility());
        typeKey("9");
        tap(R.id.login_ok_btn);
        waitForToast(R.string.login_error_login);
        assertTrue(screen() instanceof FrgLogin);
        assertEquals(activity.getString(R.string.login_format), text(R.id.login_enter_key));
    }
}

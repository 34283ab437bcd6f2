/*
 * Adds a login screen to an activity's fragment container, taps its OK button to move to a second
 * screen that was given an argument, then taps there to go back. At each step it checks that the
 * annotated fields point at the views now shown, that the argument arrived in its field, and how
 * deep the back stack is.
 */
package velrolor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dk.torvino.configapp.R;

/** A screen finds its layout by its class name, binds views and clicks, reads its arguments, and navigates. */
@RunWith(RobolectricTestRunner.class)
public class IDFragmentTest {

    /** Laid out from frg_login. */
    public static class IDLogin extends IDFragment {
        @Layout.ViewById(R.id.login_enter_key) TextView key;

        /**
         * Opens the next screen with max set to 42, which IDValueAdjust reads into its field.
         */
        @Layout.OnClick(R.id.login_ok_btn)
        void ok(View v) {
            navigate().add(new IDValueAdjust().addArg("max", 42));
        }
    }

    /** Laid out from frg_value_adjust. */
    public static class IDValueAdjust extends IDFragment {
        @Layout.ViewById(R.id.value_adjust_number) NumberPicker picker;
        @BundleObject("max") int max;

        /**
         * Clicking the picker itself removes one screen, going back to the login.
         */
        @Layout.OnClick(R.id.value_adjust_number)
        void back(View v) {
            navigate().remove(1);
        }
    }

    @Test
    public void screenIsAddedWithItsArgumentsAndBackedOutOf() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        // The container id is where the screens are placed and where they are looked up below.
        content.setId(R.id.main_fragment_view);
        activity.setContentView(content);
        IDLogin login = new IDLogin();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.main_fragment_view, login).commit();
        // Runs the queued transaction so the login's view exists and its fields are bound.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(content.findViewById(R.id.login_enter_key), login.key);

        content.findViewById(R.id.login_ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        IDValueAdjust adjust = (IDValueAdjust) activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_view);
        assertEquals(42, adjust.max);
        assertSame(content.findViewById(R.id.value_adjust_number), adjust.picker);
        // Adding a screen put one entry on the back stack.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        adjust.picker.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(login, activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_view));
        // After going back, the login's field points at the view shown again.
        assertSame(content.findViewById(R.id.login_enter_key), login.key);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }
}

package dk.torvino.configapp.fragment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.util.reflector.Reflector.reflector;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import dk.torvino.commands.DongleCommands;
import dk.torvino.configapp.MainActivity;
import dk.torvino.configapp.R;
import dk.torvino.configapp.SettingsItem;
import dk.torvino.start.Start;
import dk.torvino.stub.server.BackEnd;
import velrolor.datafetch.IDAsyncDataFetcherQueue;

/**
 * Runs the app as the start does (back end, dongle, MainActivity) for the job tests, and drives it
 * as a user would: taps, typed keys, and waiting while the network and the dongle answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHarness.BackShadow.class)
public abstract class AppHarness {
    /** Robolectric's Activity shadow finishes on back; this runs Android's own back (pops the fragment back stack). */
    @Implements(Activity.class)
    public static class BackShadow extends ShadowActivity {
        /**
         * The Activity this shadow stands beside, handed in by Robolectric.
         */
        @RealObject Activity real;

        @Implementation
        protected void onBackPressed() {
            // @Direct calls Activity's real onBackPressed rather than this shadow again.
            reflector(Back.class, real).onBackPressed();
        }

        @ForType(Activity.class)
        interface Back {
            @Direct
            void onBackPressed();
        }
    }

    /** One back end for the sandbox: json.DataFetcher keeps the address it loaded with. */
    protected static BackEnd backEnd;
    protected MainActivity activity;
    private ActivityController<MainActivity> controller;

    @Before
    public void startApp() {
        if (backEnd == null)
            backEnd = BackEnd.start();
        // The shared back end is cleared for every test, so no test sees data another stored.
        backEnd.reset();
        open();
    }

    /**
     * Once the back end has answered what is out, destroyed as Android would, so its receivers leave
     * the sandbox's LocalBroadcastManager; and the screen, alert and link state cleared, as the next
     * start's new process has them.
     */
    @After
    public void closeApp() {
        // Waits first, so that no answer arrives into a destroyed activity.
        waitFor("the back end's answers", () -> IDAsyncDataFetcherQueue.getInstance().activeTasksCount() == 0);
        controller.pause().stop().destroy();
        // These are statics and outlive the activity within the test JVM.
        SCFragment.currentFragment = null;
        SCFragment.progressDialog = null;
        SCFragment.alertCnt = 0;
        SCFragment.settingsFetched = false;
        DongleCommands.disconnect();
    }

    protected void open() {
        controller = Start.launch(backEnd);
        activity = controller.get();
    }

    /** The app closed and started again: the stored key signs in and loads the back end's data anew. */
    protected FrgModeSelect reopen() {
        // The old activity is destroyed before the new one starts, so its receivers do not also
        // get the new start's broadcasts.
        closeApp();
        open();
        return waitForScreen(FrgModeSelect.class);
    }

    /** Runs the main looper, letting the back end answer in real time, until the condition holds. */
    protected void waitFor(String what, BooleanSupplier condition) {
        // This is a wall-clock limit of 20 s, because the back end answers on real threads.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what + " on " + screen());
            // This advances the main looper's clock by 50 ms and runs what is due, so delayed
            // posts fire too.
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            try {
                // The short real sleep gives the back end's threads time to answer.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected SCFragment screen() {
        return SCFragment.currentFragment();
    }

    protected <T extends SCFragment> T waitForScreen(Class<T> type) {
        // The screen must also be resumed, so its views exist when the test reads them.
        waitFor(type.getSimpleName(), () -> type.isInstance(screen()) && screen().isResumed());
        return type.cast(screen());
    }

    protected void waitForToast(int text) {
        String expected = activity.getString(text);
        waitFor("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected View view(int id) {
        return activity.findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** A finger down and up on the view: reaches both the screens' touch handling and plain clicks. */
    protected void tap(View v) {
        long now = SystemClock.uptimeMillis();
        // The touch is at (1,1), inside the view; down and up share one timestamp.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // This runs what the tap posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void tap(int id) {
        tap(view(id));
    }

    /** Taps the key on the login screen's numpad for each digit. */
    protected void typeKey(String digits) {
        for (char c : digits.toCharArray())
            tap(view(R.id.numpad).findViewWithTag(String.valueOf(c)));
    }

    /** Taps the row of a list at the position. */
    protected void tapRow(int listId, int position) {
        ListView list = (ListView) view(listId);
        // With a null convertView, a fresh row view is built; the position also serves as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The settings list's row position of a header or of a setting by its name. */
    protected int settingsRow(String name) {
        ListView list = (ListView) view(R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            // Header rows are compared as they are, and setting rows by Name.
            if (name.equals(o instanceof SettingsItem.Item ? ((SettingsItem.Item) o).Name : o))
                return i;
        }
        throw new AssertionError("no row " + name);
    }

    /** Answers the dialog on screen with its positive (true) or negative button. */
    protected void answerDialog(boolean positive) {
        // The latest dialog may be an older, dismissed one, so it must also be showing.
        waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(positive ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The login job: the seed's access key, then the data loaded and mode selection shown. */
    protected FrgModeSelect login() {
        typeKey("123456789012");
        tap(R.id.login_ok_btn);
        return waitForScreen(FrgModeSelect.class);
    }

    /**
     * From mode selection: picks the dongle in range and connects; once it has reported firmware,
     * hardware and battery, the offered dongle update is taken or declined.
     */
    protected void connectDongle(boolean takeUpdate) {
        tap(R.id.mode_select_dongle_btn);
        waitForScreen(FrgChooseDevice.class);
        waitFor("a dongle in the list", () -> ((ListView) view(R.id.device_list)).getCount() > 0);
        // Row 0 is the first dongle found.
        tapRow(R.id.device_list, 0);
        // The dialog answered here is the dongle update offer.
        answerDialog(takeUpdate);
    }

    /** Logs in, connects the dongle (no update), and opens the project's site at the positions. */
    protected FrgSite openSite(int project, int site) {
        login();
        connectDongle(false);
        waitForScreen(FrgProjectSelect.class);
        tapRow(R.id.project_select_list, project);
        waitForScreen(FrgSiteSelect.class);
        tapRow(R.id.site_select_list, site);
        return waitForScreen(FrgSite.class);
    }
}

/*
 * Exercises configuring a selected luminaire: reading settings, writing them to the unit, and
 * checking what the back end then holds. selectUnit opens site S1, taps the unit by MAC and
 * declines the settings fetch. FrgLightConfig is then opened from the top bar. Sections are
 * expanded with openSection, which waits for a row's value to arrive from the unit. Values are
 * changed on the dial, number pickers, presets or switches, and each write waits for the completed
 * toast. After reopen() loads fresh data, the stored setting values are asserted. Other tests
 * cover the info screen, the picture gallery, the night dim graph and the dial's drawn arc.
 */
package dk.torvino.configapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dk.torvino.configapp.DataHandler;
import dk.torvino.configapp.R;
import dk.torvino.configapp.view.SweepDialView;
import dk.torvino.service.DongleService;
import json.data.Luminaires;

public class LightConfigJobTest extends AppHarness {

    /** Opens site S1 and selects the luminaire with the MAC in the list, as a tap does; waits until it answered. */
    void selectUnit(String mac) {
        openSite(0, 0);
        ListView list = (ListView) view(R.id.site_list);
        for (int i = 0; i < list.getCount(); i++)
            if (mac.equals(((Luminaires) list.getItemAtPosition(i)).getMacAddress()))
                tapRow(R.id.site_list, i);
        // After the tap either a dialog comes up or the top bar gets a label; which one is not
        // fixed, so the wait accepts both.
        waitFor("the unit to answer", () -> dialogUp() || text(R.id.topbar_btn).length() > 0);
        if (dialogUp())
            answerDialog(false); // no fetch of the site's settings
        waitFor("configure", () -> text(R.id.topbar_btn).length() > 0);
    }

    boolean dialogUp() {
        // Null before any alert has been shown, so both checks are needed.
        return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
    }

    /** The value a setting's row shows. */
    String shown(String name) {
        ListView list = (ListView) view(R.id.list);
        // settingsRow maps the setting's name to its list position; the row is built fresh from
        // the adapter, so it works for rows scrolled off screen.
        return ((TextView) list.getAdapter().getView(settingsRow(name), null, list).findViewById(R.id.value)).getText().toString();
    }

    void openSection(String header, String name, String value) {
        // Tapping a header row expands that section; its values are read from the unit, so the
        // wait polls one row until it shows the expected text.
        tapRow(R.id.list, settingsRow(header));
        waitFor(name + " read", () -> value.equals(shown(name)));
    }

    /** A finger on the top of the dial: half way. */
    void dialHalfWay() {
        View dial = view(R.id.manual_config_sweep);
        // The touch lands on the ring at three quarters of the shorter side: in a 400 by 400 view,
        // size is 300 and the finger goes to (200, 50), straight above the centre.
        int size = (int) (Math.min(dial.getWidth(), dial.getHeight()) * 0.75f);
        long now = SystemClock.uptimeMillis();
        // Only a down event is sent; the dial reacts to it without a move or an up.
        dial.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, dial.getWidth() / 2f, dial.getHeight() / 2f - size / 2f, 0));
        waitFor("50 on the dial", () -> text(R.id.manual_config_percentage).equals("50"));
    }

    @Test
    public void intensityIsReadWrittenToTheUnitAndPosted() {
        selectUnit("AA:BB:CC:00:00:01");
        tap(R.id.topbar_btn);
        waitForScreen(FrgLightConfig.class);
        // The unit reports intensity 30 % before the change.
        openSection("Light", "Intensity", "30 %");
        tapRow(R.id.list, settingsRow("Intensity"));
        waitForScreen(FrgAdjust.class);
        dialHalfWay();
        tap(R.id.topbar_btn);
        // The completed toast comes only after the unit has acknowledged the write.
        waitForToast(R.string.completed);
        assertEquals("50", text(R.id.manual_config_percentage));
        // back, as Activity.onBackPressed does on a phone (Robolectric's shadow of it only finishes)
        activity.getFragmentManager().popBackStackImmediate();
        waitForScreen(FrgLightConfig.class);
        waitFor("the new value", () -> "50 %".equals(shown("Intensity")));
        // the back end has it: the next login's data
        reopen();
        // Setting "1" holds the intensity; half way on the dial is stored as 50.0.
        assertEquals("50.0", DataHandler.getLuminaireSetting(DataHandler.getLuminaireFromAllSites("AA:BB:CC:00:00:01"), "1").getValue());
    }

    @Test
    public void presetIsPreviewedAndSentToTheUnit() {
        selectUnit("AA:BB:CC:00:00:01");
        tap(R.id.topbar_btn);
        waitForScreen(FrgLightConfig.class);
        tap(R.id.light_config_predefined_btn);
        ViewGroup flow = (ViewGroup) view(R.id.light_config_flow);
        // Presets are matched by their shown name among the flow layout's children.
        for (int i = 0; i < flow.getChildCount(); i++)
            if ("Always on".equals(((TextView) flow.getChildAt(i).findViewById(R.id.item_predefined_name)).getText().toString()))
                tap(flow.getChildAt(i));
        waitFor("the preview", this::dialogUp);
        String preview = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The preview dialog spells out each value the preset would send, and the test checks two
        // of them.
        assertTrue(preview, preview.contains(activity.getString(R.string.Intensity) + " : 100%")
                && preview.contains(activity.getString(R.string.Enable_Sensor) + " : " + activity.getString(R.string.no)));
        answerDialog(true);
        waitForToast(R.string.completed);
        tap(R.id.light_config_manual_btn);
        // Switching back to manual shows the unit's new intensity, read again from it.
        openSection("Light", "Intensity", "100 %");
    }

    @Test
    public void writeTheUnitFailsIsRetriedAndTheValueScaled() {
        selectUnit("AA:BB:CC:00:00:01");
        tap(R.id.topbar_btn);
        waitForScreen(FrgLightConfig.class);
        // Opening the Light section here also loads the LErTol row used below.
        openSection("Light", "Dim_Up", "0 sec");
        // the unit answers a tolerance write with a timeout, as the dongle service hands it on
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(DongleService.BROADCAST).putExtra(DongleService.ACTION, 8)
                .putExtra(DongleService.COMMAND, "{\"Tck\":\"Setting\",\"SM\":\"Timeout\",\"Cmds\":[{\"Op\":\"Set\",\"Cmd\":\"LErTol\",\"Vals\":[{\"Tol\":0.5}],\"Rsp\":\"Timeout\"}]}"));
        // reconnected and sent again: the unit has it, shown times the Multiplier 100 in the "%d %%" Format
        waitForToast(R.string.completed);
        ((ListView) view(R.id.list)).setSelection(settingsRow("LErTol"));
        waitFor("the tolerance", () -> "50 %".equals(shown("LErTol")));
        reopen();
        // Setting "14" holds the tolerance; 0.5 times the Multiplier 100 gives the 50 % shown.
        assertEquals("0.5", DataHandler.getLuminaireSetting(DataHandler.getLuminaireFromAllSites("AA:BB:CC:00:00:01"), "14").getValue());
    }

    @Test
    public void infoShowsFirmwareAndRadioQuality() {
        selectUnit("AA:BB:CC:00:00:01");
        // The info button sits on the site screen, so no config screen is opened first.
        tap(R.id.site_map_info_btn);
        waitForScreen(FrgInfo.class);
        openSection("Firmware", "Firmware_Version", "esl-2-0-0");
        assertEquals("esl-0-2-1", shown("Hardware_Version"));
        // Link quality is shown as a word rather than a number.
        openSection("Radio", "Link_Quality_Average", activity.getString(R.string.info_excellent));
        assertEquals(activity.getString(R.string.info_excellent), shown("Link_Quality_Last"));
    }

    @Test
    public void picturesListedAndDeletedNightDimShownAndSwitched() {
        selectUnit("AA:BB:CC:00:00:01");
        tap(R.id.topbar_btn);
        waitForScreen(FrgLightConfig.class);
        tapRow(R.id.list, settingsRow("Pictures"));
        ((ListView) view(R.id.list)).setSelection(settingsRow("pictures")); // scrolled down to it
        // The back end's data for L1 holds one picture.
        waitFor("the picture", () -> view(R.id.imagegallery) != null && ((RecyclerView) view(R.id.imagegallery)).getChildCount() == 1);
        ((RecyclerView) view(R.id.imagegallery)).getChildAt(0).performLongClick();
        // The context menu's delete entry is chosen directly with a fake menu item.
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(R.id.picture_delete));
        waitFor("no pictures", () -> activity.getString(R.string.no_pictures_yet).equals(text(R.id.infoTextView)));

        tapRow(R.id.list, settingsRow("Night_Dim"));
        // Opening Night_Dim adds rows below it, so the count passing 7 means it is expanded.
        waitFor("night dim open", () -> ((ListView) view(R.id.list)).getCount() > 7);
        ((ListView) view(R.id.list)).setSelection(settingsRow("Dim_Schedule"));
        waitFor("the dim schedule", () -> view(R.id.graph) != null && shadowOf((WebView) view(R.id.graph)).getLastLoadedUrl() != null);
        // The graph page is asked for with the luminaire's id and the login's id.
        assertTrue(shadowOf((WebView) view(R.id.graph)).getLastLoadedUrl().endsWith("LuminaireDimScheduleView?luminaireId=L1&loginId=U1"));
        // night dim switched on: confirmed, written to the unit, the switch shows it
        tapRow(R.id.list, settingsRow("Night_Dim_Active"));
        answerDialog(true);
        waitForToast(R.string.completed);
        ListView list = (ListView) view(R.id.list);
        // The switch is read from a freshly built row, so it reflects the stored state and not the
        // tapped view.
        assertTrue(((CompoundButton) list.getAdapter().getView(settingsRow("Night_Dim_Active"), null, list).findViewById(R.id.onoff)).isChecked());
    }

    @Test
    public void rampAndPoleHeightAdjustedWrittenAndStored() {
        selectUnit("AA:BB:CC:00:00:01");
        tap(R.id.topbar_btn);
        waitForScreen(FrgLightConfig.class);
        openSection("Light", "Dim_Up", "0 sec");
        tapRow(R.id.list, settingsRow("Dim_Up"));
        waitForScreen(FrgValueAdjust.class);
        // seconds over the 80 to 20 % span: at most 65535 ms per percent
        NumberPicker picker = (NumberPicker) view(R.id.value_adjust_number);
        // 65535 ms per percent over the 60 percent from 80 to 20 is 3,932,100 ms, which truncates
        // to 3932 seconds.
        assertEquals(3932, picker.getMaxValue());
        picker.setValue(30);
        tap(R.id.topbar_btn);
        waitForToast(R.string.completed);
        activity.onBackPressed();
        waitForScreen(FrgLightConfig.class);
        // the unit has 500 ms per percent: 30 sec again
        waitFor("the new ramp", () -> "30 sec".equals(shown("Dim_Up")));

        openSection("Luminaire", "Pole_Height", "6.00 m");
        tapRow(R.id.list, settingsRow("Pole_Height"));
        waitForScreen(FrgDoubleValueAdjust.class);
        // Meters and centimetres come from two separate wheels.
        NumberPicker meters = (NumberPicker) view(R.id.value_adjust_number1), cm = (NumberPicker) view(R.id.value_adjust_number2);
        assertEquals(6, meters.getValue());
        meters.setValue(7);
        cm.setValue(3);
        // The centimetre wheel shows tens: index 3 is "30", so 7 and 3 mean 7.30 m.
        assertEquals("30", cm.getDisplayedValues()[cm.getValue()]);
        ShadowToast.reset(); // the ramp's "completed" is not the post's
        tap(R.id.topbar_btn);
        waitForToast(R.string.completed);
        activity.onBackPressed();
        waitForScreen(FrgLightConfig.class);
        waitFor("the new height", () -> "7.30 m".equals(shown("Pole_Height")));
        // the back end has both: the next login's data (a new start's, not the kept selected site)
        reopen();
        Luminaires l1 = DataHandler.getLuminaireFromAllSites("AA:BB:CC:00:00:01");
        // 7.30 m is stored as 730 in the site height.
        assertEquals(730, l1.getSiteHeight());
        // Setting "5" holds the ramp: 30 seconds over 60 percent is 30000 / 60 = 500 ms per
        // percent.
        assertEquals("500.0", DataHandler.getLuminaireSetting(l1, "5").getValue());
    }

    @Test
    public void dialDrawsTheValueReadOnceLaidOut() throws Exception {
        selectUnit("AA:BB:CC:00:00:01");
        tap(R.id.topbar_btn);
        waitForScreen(FrgLightConfig.class);
        openSection("Light", "Intensity", "30 %");
        tapRow(R.id.list, settingsRow("Intensity"));
        waitForScreen(FrgAdjust.class);
        View dial = view(R.id.manual_config_sweep);
        waitFor("the dial laid out", () -> dial.getWidth() > 0);
        // The drawn path is private to SweepDialView and is read by reflection.
        Field line = SweepDialView.class.getDeclaredField("linePath");
        line.setAccessible(true);
        RectF bounds = new RectF();
        ((Path) line.get(dial)).computeBounds(bounds, true);
        // 30 % of the arc, across the bottom of the ring
        assertTrue(bounds.width() > dial.getWidth() / 4f);
        // A value of 30 % only covers the lower part of the ring, so the path's top stays below
        // the centre.
        assertTrue(bounds.top > dial.getHeight() / 2f);
    }

    @Test
    public void toleranceAndMotionTimeReopenAtTheirStoredValues() {
        selectUnit("AA:BB:CC:00:00:01");
        tap(R.id.topbar_btn);
        waitForScreen(FrgLightConfig.class);
        openSection("Light", "Dim_Up", "0 sec");
        // the tolerance at half on the dial is sent as 0.5, and shows as 50 when opened again
        tapRow(R.id.list, settingsRow("LErTol"));
        waitForScreen(FrgAdjust.class);
        dialHalfWay();
        tap(R.id.topbar_btn);
        waitForToast(R.string.completed);
        activity.getFragmentManager().popBackStackImmediate();
        waitForScreen(FrgLightConfig.class);
        tapRow(R.id.list, settingsRow("LErTol"));
        waitForScreen(FrgAdjust.class);
        // The stored 0.5 is scaled back to 50 when the dial is opened again.
        assertEquals("50", text(R.id.manual_config_percentage));
        activity.getFragmentManager().popBackStackImmediate();
        waitForScreen(FrgLightConfig.class);

        // the motion time at its 120 minutes most: opened again, the seconds wheel offers only 0
        openSection("Motion", "Motion_Time", "2 min 0 sec");
        tapRow(R.id.list, settingsRow("Motion_Time"));
        waitForScreen(FrgDoubleValueAdjust.class);
        ((NumberPicker) view(R.id.value_adjust_number1)).setValue(120);
        ((NumberPicker) view(R.id.value_adjust_number2)).setValue(0);
        ShadowToast.reset();
        tap(R.id.topbar_btn);
        waitForToast(R.string.completed);
        activity.getFragmentManager().popBackStackImmediate();
        waitForScreen(FrgLightConfig.class);
        // Shown in minutes and seconds even past one hour.
        waitFor("the new time", () -> "120 min 0 sec".equals(shown("Motion_Time")));
        tapRow(R.id.list, settingsRow("Motion_Time"));
        waitForScreen(FrgDoubleValueAdjust.class);
        assertEquals(120, ((NumberPicker) view(R.id.value_adjust_number1)).getValue());
        // At 120 minutes the seconds wheel's maximum drops to 0, so the stored value cannot go
        // past 120 minutes.
        assertEquals(0, ((NumberPicker) view(R.id.value_adjust_number2)).getMaxValue());
    }

    @Test
    public void dimScheduleLoadingDialogClosesWhenTheReboundPageHasLoaded() {
        selectUnit("AA:BB:CC:00:00:01");
        tap(R.id.topbar_btn);
        // Kept to reach its adapter for the rebind below.
        FrgLightConfig config = waitForScreen(FrgLightConfig.class);
        tapRow(R.id.list, settingsRow("Night_Dim"));
        waitFor("night dim open", () -> ((ListView) view(R.id.list)).getCount() > 7);
        ListView list = (ListView) view(R.id.list);
        int row = settingsRow("Dim_Schedule");
        list.setSelection(row);
        waitFor("the dim schedule", () -> view(R.id.graph) != null && shadowOf((WebView) view(R.id.graph)).getLastLoadedUrl() != null);
        // a unit's answer binds the row again before its page is in; that page then loads
        View shownRow = list.getChildAt(row - list.getFirstVisiblePosition());
        // Fires the page-loaded callbacks of the WebView already in that row.
        shadowOf((WebView) shownRow.findViewById(R.id.graph)).performSuccessfulPageLoadClientCallbacks();
        // Rebinding through the adapter with the same row view, as a unit's answer does.
        config.adapter.getView(row, shownRow, list);
        // Runs the work posted to the main thread by the load and the rebind before dialogs are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        String loading = activity.getString(R.string.Night_Dim_Loading);
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse(d instanceof ProgressDialog && d.isShowing() && loading.equals(String.valueOf(shadowOf((ProgressDialog) d).getMessage())));
    }
}

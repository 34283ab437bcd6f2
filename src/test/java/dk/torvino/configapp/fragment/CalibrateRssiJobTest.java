/*
 * Drives the Calibration and RSSITest screens from a site's settings Service section, with the
 * dongle and the back end answering. Some dongle replies are injected as DongleService broadcasts.
 * The checks cover the plotted tables, the button states, the toasts, and the table the back end
 * ends up storing. Each test opens its screen through the open helper, which selects units by MAC
 * before tapping the button row.
 */
package dk.torvino.configapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;


import com.jjoe64.graphview.series.DataPoint;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import dk.torvino.configapp.DataHandler;
import dk.torvino.configapp.FetcherDelegate;
import dk.torvino.configapp.R;
import dk.torvino.configapp.SettingsItem;
import dk.torvino.service.DongleService;
import json.CalibData.CalibDataParser;
import json.CalibData.CalibDataRequestParams;
import json.DataFetcher;
import json.data.Luminaires;

public class CalibrateRssiJobTest extends AppHarness {
    /**
     * MAC addresses of the two units the site list is searched for.
     */
    static final String L1 = "AA:BB:CC:00:00:01", L2 = "AA:BB:CC:00:00:02";

    /** Selects the site's units by MAC, configures them and taps the Service row's button. */
    private SCFragment open(String button, String... macs) {
        // Logs in, connects the dongle without its update, and opens the first project's first
        // site.
        openSite(0, 0);
        for (String mac : macs) {
            ListView l = (ListView) view(R.id.site_list);
            // Every row with the MAC is tapped; a MAC that matches no row is passed over without
            // failing.
            for (int i = 0; i < l.getCount(); i++)
                if (((Luminaires) l.getAdapter().getItem(i)).getMacAddress().equals(mac))
                    tapRow(R.id.site_list, i);
            // The dongle's progress dialog is cleared once it has finished with the selected unit.
            waitFor("the dongle", () -> SCFragment.progressDialog == null);
        }
        tap(R.id.topbar_btn);
        waitForScreen(FrgLightConfig.class);
        // The Service header is tapped first, then the row whose Value is the button's key.
        row("Service");
        row(button);
        // Waits for any other resumed screen, which is the one the button opened.
        waitFor(button, () -> !(screen() instanceof FrgLightConfig) && screen().isResumed());
        return screen();
    }

    /**
     * Matches rows by Value, not by Name as settingsRow does. It taps every match and fails on
     * none.
     */
    private void row(String name) {
        ListView l = (ListView) view(R.id.list);
        for (int i = 0; i < l.getCount(); i++) {
            Object o = l.getAdapter().getItem(i);
            if (name.equals(o instanceof SettingsItem.Item ? ((SettingsItem.Item) o).Value : o))
                tapRow(R.id.list, i);
        }
    }

    private DataPoint[] series(FrgCalibrate c, int i) {
        // Series 0 is the table already known, and series 1 the one the dongle reports.
        waitFor("series " + i, () -> c.graph.getSeries().size() > i);
        return (DataPoint[]) c.graph.getSeries().get(i).points;
    }

    /** The table the back end holds for the luminaire, as the app fetches it. */
    private String stored(String luminaireId) {
        // A one-element array, because the callback cannot assign a local. It stays null until a
        // response or an error message arrives and ends the wait.
        String[] got = {null};
        CalibDataParser p = new CalibDataParser();
        DataFetcher.CalibDataFetch(new CalibDataRequestParams(luminaireId, DataHandler.getLogin().getId()), p,
                DataHandler.getDataController(), new FetcherDelegate<CalibDataParser>(p) {
            protected void onResponse(CalibDataParser r) {
                got[0] = r.getCalibData().getResultData().getCalibData();
            }

            protected void onError(int code, String message) {
                got[0] = message;
            }
        });
        waitFor("the back end", () -> got[0] != null);
        return got[0];
    }

    /** A reply from the dongle as DongleService hands it on. */
    private void reply(String cmd, String rsp) {
        // ACTION 8 carries a dongle reply: one Get command with the given Cmd and Rsp, for example
        // LCalTab with "Timeout".
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(DongleService.BROADCAST).putExtra(DongleService.ACTION, 8)
                .putExtra(DongleService.COMMAND, "{\"Tck\":\"Test\",\"SM\":\"Ok\",\"Cmds\":[{\"Op\":\"Get\",\"Ids\":[],\"Cmd\":\"" + cmd + "\",\"Rsp\":\"" + rsp + "\"}]}"));
    }

    /** Types the count into the attempts dialog and answers it. */
    private void attempts(String n) {
        tap(R.id.change_attempts);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(n);
        answerDialog(true);
    }

    @Test
    public void calibrationPlotsTheUnitsTableAndSavesIt() {
        FrgCalibrate c = (FrgCalibrate) open("Calibration", L1);
        // The unit has no table yet, so the back end's copy is shown.
        DataPoint[] old = series(c, 0);
        assertEquals(11, old.length);
        assertEquals(38.0, old[10].getY(), 0);
        tap(R.id.btnCalibrate);
        // While a run is in progress the button is disabled and shows the calibrating label.
        assertFalse(view(R.id.btnCalibrate).isEnabled());
        assertEquals(activity.getString(R.string.calibrate_calibrating), text(R.id.btnCalibrate));
        DataPoint[] table = series(c, 1);
        assertEquals(11, table.length);
        assertEquals(100, table[10].getX(), 0);
        assertEquals(52.0, table[10].getY(), 0);
        assertTrue(view(R.id.btnCalibrate).isEnabled());
        assertEquals(activity.getString(R.string.calibrate_calibrate), text(R.id.btnCalibrate));
        // Each poll fetches the table anew until the back end holds the new values.
        waitFor("the table saved", () -> stored("L1").startsWith("0=2.00,10=7.00,20=12.00,"));
    }

    @Test
    public void rssiTestScansTheUnitAndSavesTheResult() {
        open("RSSITest", L1);
        // An empty entry leaves the count at 10.
        attempts("");
        assertEquals(activity.getString(R.string.info_rssi_attempts) + " 10", text(R.id.text_attempts));
        attempts("3");
        assertEquals(activity.getString(R.string.info_rssi_attempts) + " 3", text(R.id.text_attempts));
        tap(R.id.btn_start_test);
        waitForToast(R.string.info_rssi_saved);
        // All three lines read 210 once three attempts have run, each line ending in a newline.
        assertEquals(activity.getString(R.string.info_rssi_min) + " 210\n" + activity.getString(R.string.info_rssi_max) + " 210\n"
                + activity.getString(R.string.info_rssi_avg) + " 210\n", text(R.id.test_result));
    }

    @Test
    public void severalUnitsAreNeitherCalibratedNorTested() {
        open("Calibration", L1, L2);
        // With two units selected, the info text replaces the graph and the calibrate button.
        assertEquals(View.VISIBLE, view(R.id.infoTextView).getVisibility());
        assertEquals(View.GONE, view(R.id.graph).getVisibility());
        assertEquals(View.GONE, view(R.id.btnCalibrate).getVisibility());
        // Android's Activity.onBackPressed pops the back stack; Robolectric's shadow of it only finishes.
        activity.getFragmentManager().popBackStackImmediate();
        waitForScreen(FrgLightConfig.class);
        row("RSSITest");
        waitForScreen(FrgRssiTest.class);
        tap(R.id.btn_start_test);
        // Testing with two units selected gives the error toast and leaves the result empty.
        waitForToast(R.string.info_rssi_error);
        assertEquals("", text(R.id.test_result));
    }

    @Test
    public void failedOrTimedOutRepliesEndTheRun() {
        FrgCalibrate c = (FrgCalibrate) open("Calibration", L2);
        // Neither the unit nor the back end has a table for it.
        assertEquals(0, series(c, 0).length);
        tap(R.id.btnCalibrate);
        // An Unreadable table reply ends the run with the failed toast and re-enables the button.
        reply("LCalTab", "Unreadable");
        waitForToast(R.string.calibrate_calibration_failed);
        assertTrue(view(R.id.btnCalibrate).isEnabled());
        tap(R.id.btnCalibrate);
        // A timed-out start reply gives the start error and restores the button's label. A
        // timed-out table reply gives the communication error.
        reply("LCalSta", "Timeout");
        waitForToast(R.string.calibration_start_error);
        assertEquals(activity.getString(R.string.calibrate_calibrate), text(R.id.btnCalibrate));
        reply("LCalTab", "Timeout");
        waitForToast(R.string.comm_error);
    }

    @Test
    public void aLowerTableKeepsTheEarlierOneInView() {
        FrgCalibrate c = (FrgCalibrate) open("Calibration", L1);
        assertEquals(38.0, series(c, 0)[10].getY(), 0);
        // This table peaks at 20, below the 38 already plotted.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(DongleService.BROADCAST).putExtra(DongleService.ACTION, 8)
                .putExtra(DongleService.COMMAND, "{\"Tck\":\"Test\",\"SM\":\"Ok\",\"Cmds\":[{\"Op\":\"Get\",\"Ids\":[],\"Cmd\":\"LCalTab\","
                        + "\"Rsp\":\"Ok\",\"Vals\":[{\"0\":1.0,\"50\":10.0,\"100\":20.0}]}]}"));
        assertEquals(20.0, series(c, 1)[2].getY(), 0);
        // The y-axis keeps 20 % headroom over the earlier peak (38 × 1.2 = 45.6), so the lower
        // table does not shrink the view.
        assertEquals(38 * 1.2, c.graph.getViewport().getMaxY(false), 0.01);
    }
}

package dk.torvino.configapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import dk.torvino.commands.TorvinoCommand;
import dk.torvino.configapp.DataHandler;
import dk.torvino.configapp.MainActivity;
import dk.torvino.configapp.R;
import dk.torvino.service.DongleService;
import json.data.Luminaires;

/**
 * Site screen jobs on site S1, whose units are L + 1 to L + 4 and whose markers carry those MAC
 * addresses as titles.
 */
public class SiteJobTest extends AppHarness {
    /**
     * A MAC address short of its last digit: L + 3 gives "AA:BB:CC:00:00:03", so only unit numbers
     * 0 to 9 keep the address at full length.
     */
    static final String L = "AA:BB:CC:00:00:0";
    FrgSite site;

    void enter() {
        site = openSite(0, 0);
        // Markers appear after the site opens, so tests look them up only once all four are on the
        // map.
        waitFor("the markers", () -> site.markers.size() == 4);
    }

    Marker marker(int n) {
        for (Marker m : site.markers)
            if (m.getTitle().equals(L + n))
                return m;
        throw new AssertionError("no marker " + n);
    }

    /** The marker's drawable name and alpha, e.g. "icon_lamp_blue 1.0". */
    String icon(int n) {
        // The entry name, not the id, keeps assertions readable; the alpha is included so a change
        // in transparency also fails the comparison.
        return activity.getResources().getResourceEntryName(marker(n).getIcon().resourceId) + " " + marker(n).getAlpha();
    }

    void tapMarker(int n) {
        // With dy 0 the move loop never runs, so the marker gets a down and an up at the same
        // point.
        dragMarker(n, 0);
    }

    /** A finger down on the marker, moved up by dy pixels in two steps, and lifted. */
    void dragMarker(int n, int dy) {
        // Projects the marker's current position, so the touch lands on it wherever the camera is.
        Point p = site.mMap.getProjection().toScreenLocation(marker(n).getPosition());
        long now = SystemClock.uptimeMillis();
        site.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        // For dy 60 the moves go to 30 and 60 pixels above the marker, and the finger lifts at 60.
        for (int y = dy / 2; dy > 0 && y <= dy; y += dy / 2)
            site.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, p.x, p.y - y, 0));
        site.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, p.x, p.y - dy, 0));
    }

    void tapLuminaireRow(int n) {
        // Rows are matched by MAC, not by position, because the list's order is the adapter's
        // sort.
        ListView list = (ListView) view(R.id.site_list);
        for (int i = 0; i < list.getCount(); i++)
            if (((Luminaires) list.getItemAtPosition(i)).getMacAddress().equals(L + n))
                tapRow(R.id.site_list, i);
    }

    String dialogText() {
        // Waits for a dialog that is showing, so a dismissed earlier dialog's message is never
        // returned.
        waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The message is read through the shadow because AlertDialog has no public getter for it.
        return ((ShadowAlertDialog) Shadow.extract(ShadowAlertDialog.getLatestAlertDialog())).getMessage().toString();
    }

    /** The app started again, which loads the back end's data; then the site again. */
    void reload() {
        reopen();
        // S1 is selected again so that getSelectedSite reads the site from the reloaded data.
        DataHandler.setSelectedSite("S1");
    }

    @Test
    public void mapAndListShowTheUnitsAndSelectingOneIdentifiesIt() {
        enter();
        // The title carries the site's unit count.
        assertEquals("Harbour Road (4)", text(R.id.topbar_title));
        assertEquals("icon_lamp_green_note 1.0", icon(1));
        assertEquals("icon_lamp_green 1.0", icon(3));
        assertEquals("icon_gateway 1.0", icon(4));
        tap(R.id.site_tabbar_list_btn);
        ListView list = (ListView) view(R.id.site_list);
        assertEquals(4, list.getCount());
        // The row is tapped only after the scan, so the dongle can find unit 3 and connect to it.
        waitFor("the scan", () -> TorvinoCommand.getDevices().size() == 5);
        tapLuminaireRow(3);
        // the dongle connects to the unit and it blinks (LIndiR Ok): shown selected and reachable
        waitFor("the unit identified", () -> "icon_lamp_blue 1.0".equals(icon(3)) && TorvinoCommand.getCurrentDevice() != null);
        assertEquals(L + 3, TorvinoCommand.getCurrentDevice().MAC);
        assertEquals("Havn Lamps SL-60 (3)\nNo note", text(R.id.side_device_text));
        assertEquals(View.VISIBLE, view(R.id.site_map_info_btn).getVisibility());
        assertEquals(activity.getString(R.string.site_configure), text(R.id.topbar_btn));
        tap(R.id.site_tabbar_map_btn);
        // A second unit joins the selection: the device bar hides, while the connection stays with
        // unit 3.
        tapMarker(1);
        assertEquals("icon_lamp_blue_note 1.0", icon(1));
        assertEquals(View.GONE, view(R.id.site_device_bar).getVisibility());
        assertEquals(L + 3, TorvinoCommand.getCurrentDevice().MAC);
        // Selecting all adds the gateway as well, giving 4 selected units.
        tap(R.id.site_options_bar);
        assertEquals("icon_gateway_blue 1.0", icon(4));
        assertEquals(4, FrgSite.selectedMacs.size());
        // Tapping a selected marker deselects it, taking the count from 4 to 3.
        tapMarker(2);
        assertEquals("icon_lamp_green 1.0", icon(2));
        assertEquals(3, FrgSite.selectedMacs.size());
    }

    @Test
    public void fetchesMissingSettingsWhenAsked() {
        enter();
        // With no settings stored, tapping the row offers to fetch them.
        DataHandler.getLuminaire(L + 2).getSettings().clear();
        tapLuminaireRow(2);
        assertEquals(activity.getString(R.string.would_you_like_to_fetch_settings), dialogText());
        answerDialog(true);
        waitForScreen(FrgSite.class);
        assertEquals(activity.getString(R.string.fetching_settings_completed), ShadowToast.getTextOfLatestToast());
        // The reload proves the values reached the back end, not only the local copy.
        reload();
        // the unit's own values are stored; the others are left alone
        assertEquals("30.0", DataHandler.getLuminaireSetting(DataHandler.getLuminaire(L + 2), "1").getValue());
        assertEquals("true", DataHandler.getLuminaireSetting(DataHandler.getLuminaire(L + 2), "2").getValue());
        assertEquals("30", DataHandler.getLuminaireSetting(DataHandler.getLuminaire(L + 1), "1").getValue());
    }

    @Test
    public void aUnitThatDoesNotAnswerCanBeSkippedAndTheSiteIsNotAskedAgain() {
        enter();
        Luminaires l2 = DataHandler.getLuminaire(L + 2);
        l2.getSettings().clear();
        l2.setUnitId(9); // no unit 9 answers in the mesh
        tapLuminaireRow(2);
        answerDialog(true);
        // The unit never answers, so the fetch ends in the failure dialog; answering no skips the
        // unit.
        assertEquals(activity.getString(R.string.fetching_settings_failed), dialogText());
        answerDialog(false);
        waitForScreen(FrgSite.class);
        // Tapping unit 2 again must not bring the fetch question back.
        tapLuminaireRow(2);
        tapLuminaireRow(1);
        // A dialog that must not appear cannot be waited for, so the test lets a fixed second of
        // wall time pass.
        long end = System.currentTimeMillis() + 1000;
        waitFor("the dongle's answers", () -> System.currentTimeMillis() > end);
        assertEquals(L + 1, TorvinoCommand.getCurrentDevice().MAC);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        reload();
        // The failed fetch leaves unit 2's setting on the back end unchanged.
        assertEquals("30", DataHandler.getLuminaireSetting(DataHandler.getLuminaire(L + 2), "1").getValue());
    }

    @Test
    public void distributesTheNetworkGraph() {
        enter();
        // Each step of network configuration (lock, generate, distribute) asks for confirmation
        // first.
        tap(R.id.site_map_llock);
        answerDialog(true);
        tap(R.id.site_map_lgen);
        answerDialog(true);
        tap(R.id.site_map_ldist);
        answerDialog(true);
        waitFor("progress", () -> view(R.id.distribution_bar).getVisibility() == View.VISIBLE);
        // the bridge is done; the others count as their NDDone arrive
        assertTrue(text(R.id.distribution_bar_text).matches(activity.getString(R.string.site_distributing_network) + " (25|50|75)%"));
        assertEquals(activity.getString(R.string.site_distribute_network_success), dialogText());
        assertEquals(View.GONE, view(R.id.distribution_bar).getVisibility());
        assertEquals("icon_lamp_green 1.0", icon(2));
        reload();
        // Links are "from/to" pairs joined by commas, here a chain 4-3, 3-2, 2-1.
        assertEquals(L + "4/" + L + "3," + L + "3/" + L + "2," + L + "2/" + L + "1", DataHandler.getSelectedSite().getLink());
        for (Luminaires l : DataHandler.getSelectedSite().getLuminaires())
            assertEquals(1, l.getStatus());
    }

    @Test
    public void linksMayNotLoopAndDistributionNeedsEveryUnitLinked() {
        enter();
        tap(R.id.site_map_llock);
        answerDialog(true);
        // Linking 1 to 3 is refused as a loop, and linked keeps its 2 entries.
        tapMarker(1);
        tapMarker(3);
        assertEquals(activity.getString(R.string.add_luminaire_loop), ShadowToast.getTextOfLatestToast());
        assertEquals(2, site.linked.size());
        // Distribution is refused while a unit is unlinked, and no progress bar is shown.
        tap(R.id.site_map_ldist);
        answerDialog(true);
        assertEquals(activity.getString(R.string.add_luminaire_missing_link), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(R.id.distribution_bar).getVisibility());
    }

    @Test
    public void noteEditedFromTheDeviceBarIsShownAndStored() {
        enter();
        // in network configuration mode, so that no dongle traffic comes between
        tap(R.id.site_map_llock);
        answerDialog(true);
        tapMarker(1);
        tap(R.id.side_device_text);
        // The input dialog's view is the EditText, prefilled with the stored note.
        EditText input = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("By the bus stop", input.getText().toString());
        input.setText("Pole leans");
        answerDialog(true);
        // The device bar shows the name and the note on separate lines.
        waitFor("the note on the bar", () -> text(R.id.side_device_text).endsWith("\nPole leans"));
        reload();
        assertEquals("Pole leans", DataHandler.getLuminaire(L + 1).getNote());
    }

    @Test
    public void selectedMarkerDraggedInConfigModeIsStoredAtItsNewPlace() {
        enter();
        tap(R.id.site_map_llock);
        answerDialog(true);
        // The marker is selected first; the drag is made on the selected marker.
        tapMarker(2);
        dragMarker(2, 60);
        LatLng moved = marker(2).getPosition();
        // Dragging up on the screen moves the marker north, so its latitude must exceed 55.6764.
        assertTrue(moved.latitude > 55.6764);
        reload();
        assertEquals(moved.latitude, DataHandler.getLuminaire(L + 2).getLat(), 1e-9);
        assertEquals(moved.longitude, DataHandler.getLuminaire(L + 2).getLon(), 1e-9);
    }

    @Test
    public void twoMarkersThenAllSelectedAreConfiguredAsAllUnits() {
        enter();
        tapMarker(1);
        // The second tap waits until the connection to unit 1 has settled and its progress dialog
        // is gone.
        waitFor("the unit connected", () -> TorvinoCommand.getCurrentDevice() != null && SCFragment.progressDialog == null);
        tapMarker(2);
        assertEquals(2, FrgSite.selectedMacs.size());
        tap(R.id.site_options_bar);
        // the units count the dongle is told on Configure
        List<String> units = new ArrayList<>();
        // Picks the count out of a DDUnits write: "DDUnits","Vals":[{"Units":4 gives "4".
        Pattern count = Pattern.compile("\"DDUnits\",\"Vals\":\\[\\{\"Units\":(\\d+)");
        BroadcastReceiver sent = new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) {
                Matcher m = count.matcher(String.valueOf(i.getStringExtra(DongleService.COMMAND)));
                // Only action 10 broadcasts are counted, since these carry each packet as it is
                // written to the dongle.
                if (i.getIntExtra(DongleService.ACTION, 0) == 10 && m.find())
                    units.add(m.group(1));
            }
        };
        // Registered just before Configure, so earlier traffic adds nothing to the list.
        LocalBroadcastManager.getInstance(activity).registerReceiver(sent, new IntentFilter(DongleService.BROADCAST));
        tap(R.id.topbar_btn);
        waitForScreen(FrgLightConfig.class);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(sent);
        // Exactly one DDUnits write goes out, and it counts all 4 units, not the 2 tapped.
        assertEquals(List.of("4"), units);
    }

    @Test
    public void aLoopAmongUnitsApartFromTheFirstLinkIsRefused() throws Exception {
        // another phone has put a fifth unit on the site, by the others
        HttpURLConnection put = (HttpURLConnection) new URL(backEnd.url() + "api/luminaire/Luminaire?SiteId=S1&changedBy=U1&MacAddress=" + L + 5 + "&Lat=55.6773&Lon=12.5711").openConnection();
        put.setRequestMethod("PUT");
        // The back end must accept the new unit before the site is opened.
        assertEquals(200, put.getResponseCode());
        site = openSite(0, 0);
        // Five markers show that the phone loaded the unit added from outside.
        waitFor("the markers", () -> site.markers.size() == 5);
        tap(R.id.site_map_llock);
        answerDialog(true);
        // link 2-3 taken away leaves 1-2 as the first link; 3-4, 4-5 and then 5-3 would close a loop
        tapMarker(2);
        tapMarker(3);
        tapMarker(4);
        tapMarker(5);
        tapMarker(3);
        assertEquals(activity.getString(R.string.add_luminaire_loop), ShadowToast.getTextOfLatestToast());
        // The refused link is not added, leaving 3 entries in linked.
        assertEquals(3, site.linked.size());
    }

    @Test
    public void unitsTheDongleHasNotSeenSortAsEqual() {
        enter();
        Luminaires a = new Luminaires(), b = new Luminaires();
        a.setMacAddress(L + 8);
        b.setMacAddress(L + 9);
        // Compared either way, two unseen units give 0, so the sort stays consistent.
        assertEquals(0, site.adapter.compare(a, b));
        assertEquals(0, site.adapter.compare(b, a));
    }

    @Test
    public void infoOpensForAUnitPickedInConfigModeBeforeThePhoneTurned() {
        enter();
        tap(R.id.site_map_llock);
        answerDialog(true);
        tapMarker(1);
        // turned, the site is shown out of config mode with unit 1 picked, which the dongle has not connected to
        activity.recreate();
        // Waits for the new FrgSite instance, not the one from before the turn.
        waitFor("the turned site", () -> screen() != site && screen() instanceof FrgSite && screen().isResumed());
        // recreate makes a new activity, and the calls that follow must go to it.
        activity = (MainActivity) screen().getActivity();
        tap(R.id.site_map_info_btn);
        waitForScreen(FrgInfo.class);
    }
}

/*
 * Drives the app end to end to add scanned units to a site and to take them off it, checking what
 * the back end stores after each change. Each test first reaches the add screen or the site screen
 * through harness steps. It then taps rows and buttons and answers dialogs, then reloads the data
 * with reopen() before asserting. Two tests open a PUT straight to the back end to put L5 on site
 * S2, as a second phone would. addThenTurn recreates the activity between the Add tap and the back
 * end's answer, so the add must finish or fail on the new screen.
 */
package dk.torvino.configapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import dk.torvino.configapp.DataHandler;
import dk.torvino.configapp.MainActivity;
import dk.torvino.configapp.R;
import json.data.Luminaires;
import velrolor.datafetch.IDAsyncDataFetcherQueue;

public class LightAddJobTest extends AppHarness {
    /**
     * MAC of the one unit the scan lists as free; the same unit is the last row once show all is
     * on.
     */
    static final String L5 = "AA:BB:CC:00:00:05";

    /** From the site in config mode to the add screen, once the scan has listed the units. */
    void openLightAdd() {
        openSite(0, 0);
        // Tapping the lock asks for confirmation; answering yes lets the site be changed, which
        // the add button needs.
        tap(R.id.site_map_llock);
        answerDialog(true);
        tap(R.id.site_map_add_btn);
        waitForScreen(FrgLightAdd.class);
        // The scan fills the list asynchronously, so the add screen can be up while the list is
        // still empty.
        waitFor("scanned units", () -> list().getCount() > 0);
    }

    ListView list() {
        return (ListView) view(R.id.light_add_list);
    }

    String row(int pos) {
        // Builds a fresh row view from the adapter, with no recycled view, and reads the name
        // text, which holds both MAC and model.
        return ((TextView) list().getAdapter().getView(pos, null, list()).findViewById(R.id.lightitem_name_text)).getText().toString();
    }

    @Test
    public void unitInRangeIsAddedToTheSite() {
        openLightAdd();
        // Without show all, only L5 is listed; the four units already on S1 are left out.
        assertEquals(1, list().getCount());
        assertTrue(row(0), row(0).contains(L5) && row(0).contains("SL-40"));
        tapRow(R.id.light_add_list, 0);
        // The top bar button reads Add only once a row is selected.
        waitFor("Add", () -> activity.getString(R.string.add_luminaire_add).equals(text(R.id.topbar_btn)));
        tap(R.id.topbar_btn);
        waitForScreen(FrgSite.class);
        // The site held four luminaires before; L5 makes five.
        assertEquals(5, ((ListView) view(R.id.site_list)).getCount());
        assertTrue(FrgSite.selectedMacs.contains(L5));
        // Generate and save each ask for confirmation before they run.
        tap(R.id.site_map_lgen);
        answerDialog(true);
        tap(R.id.site_map_lsave);
        answerDialog(true);
        // The save button stops being visible once the save has gone through.
        waitFor("saved", () -> view(R.id.site_map_lsave).getVisibility() != android.view.View.VISIBLE);
        // distributed from a bridge the scan finds: the unit joins the mesh as unit 5 and reports done
        tap(R.id.site_map_ldist);
        answerDialog(true);
        // Distributing asks twice before it starts.
        answerDialog(true);
        String done = activity.getString(R.string.site_distribute_network_success);
        // The success message comes in the latest alert dialog, so the wait polls that dialog's
        // text.
        waitFor(done, () -> done.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        answerDialog(true);
        tap(R.id.site_map_llock);
        answerDialog(true);
        // selected, it answers as unit 5: its settings are fetched and posted
        ListView site = (ListView) view(R.id.site_list);
        // Rows are found by MAC rather than by position, since the new unit's place in the list is
        // not fixed.
        for (int i = 0; i < site.getCount(); i++)
            if (((Luminaires) site.getAdapter().getItem(i)).getMacAddress().equals(L5))
                tapRow(R.id.site_list, i);
        // Answering yes fetches the site's settings; the no answer in other tests skips that
        // fetch.
        answerDialog(true);
        waitForToast(R.string.fetching_settings_completed);
        reopen();
        Luminaires l = DataHandler.getLuminaireFromAllSites(L5);
        assertEquals("S1", l.getSiteId());
        assertEquals(5, l.getUnitId());
        // Once L5 is on a site, getValidLuminaire no longer returns it; the removal test below
        // shows the reverse for a unit taken off.
        assertNull(DataHandler.getValidLuminaire(L5));
        assertEquals(1, l.getStatus());
        // Setting "1" is the intensity (written as "50.0" in the config tests); the new unit
        // reports 0.
        assertEquals("0.0", DataHandler.getLuminaireSetting(l, "1").getValue());
    }

    @Test
    public void luminaireRemovedFromTheSiteIsFreeAgain() {
        openSite(0, 0);
        tap(R.id.site_map_llock);
        answerDialog(true);
        ListView site = (ListView) view(R.id.site_list);
        for (int i = 0; i < site.getCount(); i++)
            if (((Luminaires) site.getAdapter().getItem(i)).getMacAddress().endsWith("03"))
                tapRow(R.id.site_list, i);
        tap(R.id.site_map_trash);
        answerDialog(true);
        // Four before the removal, three after; the site's list changes only once the back end has
        // answered.
        waitFor("removed", () -> DataHandler.getSelectedSite().getLuminaires().size() == 3);
        reopen();
        assertNull(DataHandler.getLuminaireFromAllSites("AA:BB:CC:00:00:03"));
        // The removed unit is found again as a free luminaire, with its id L3.
        assertEquals("L3", DataHandler.getValidLuminaire("AA:BB:CC:00:00:03").getId());
    }

    @Test
    public void showAllListsUnitsOnSitesStrongestFirstAndTheBackEndRefusesATakenUnit() throws Exception {
        openLightAdd();
        tap(R.id.show_all_bar);
        // Show all adds the four units on sites: five rows, the strongest first.
        waitFor("all units", () -> list().getCount() == 5);
        // Row 0 is unit 01 and is marked as already on a site; L5 is the last and weakest row.
        assertTrue(row(0), row(0).contains("00:00:01") && row(0).contains(activity.getString(R.string.add_luminaire_added_to_site)));
        assertTrue(row(4), row(4).contains(L5));
        // Another phone puts L5 on site S2 first.
        HttpURLConnection put = (HttpURLConnection) new URL(backEnd.url() + "api/luminaire/Luminaire?SiteId=S2&changedBy=U1&MacAddress=" + L5).openConnection();
        put.setRequestMethod("PUT");
        assertEquals(200, put.getResponseCode());
        tapRow(R.id.light_add_list, 4);
        waitFor("Add", () -> activity.getString(R.string.add_luminaire_add).equals(text(R.id.topbar_btn)));
        tap(R.id.topbar_btn);
        // The refusal comes back from the back end as a toast; the app stays on the add screen and
        // the site keeps four luminaires.
        waitFor("refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("already on a site"));
        assertTrue(screen() instanceof FrgLightAdd);
        assertEquals(4, DataHandler.getSelectedSite().getLuminaires().size());
    }

    /** Taps Add for the listed unit and turns the phone before the back end answers: a new add screen. */
    void addThenTurn() {
        tapRow(R.id.light_add_list, 0);
        waitFor("Add", () -> activity.getString(R.string.add_luminaire_add).equals(text(R.id.topbar_btn)));
        // Kept so the wait below can tell the recreated screen from this one.
        SCFragment asked = screen();
        // recreate() only queues the turn; queued before the tap, it runs before any answer to it.
        activity.recreate();
        view(R.id.topbar_btn).performClick();
        // Waits for a different FrgLightAdd instance that is resumed, not merely attached.
        waitFor("the turned screen", () -> screen() != asked && screen() instanceof FrgLightAdd && screen().isResumed());
        // recreate() makes a new activity, so the field is pointed at it for the steps that
        // follow.
        activity = (MainActivity) screen().getActivity();
        // Done only when no fetch task is left and no alert is open, so the answer has been
        // handled on the turned screen.
        waitFor("the answer", () -> IDAsyncDataFetcherQueue.getInstance().activeTasksCount() == 0 && SCFragment.alertCnt == 0);
    }

    @Test
    public void unitAddedWhileThePhoneTurnsIsOnTheSite() {
        openLightAdd();
        addThenTurn();
        assertEquals(5, DataHandler.getSelectedSite().getLuminaires().size());
        // The MAC the add recorded, read from the shared static rather than from the destroyed
        // screen.
        assertEquals(L5, SCFragment.recentlyAddedLuminaireMac);
    }

    @Test
    public void refusalWhileThePhoneTurnsLeavesTheSiteAsItWas() throws Exception {
        openLightAdd();
        // Another phone puts L5 on site S2 first.
        HttpURLConnection put = (HttpURLConnection) new URL(backEnd.url() + "api/luminaire/Luminaire?SiteId=S2&changedBy=U1&MacAddress=" + L5).openConnection();
        put.setRequestMethod("PUT");
        assertEquals(200, put.getResponseCode());
        addThenTurn();
        // The refused add leaves the site with its four luminaires, even though the answer arrives
        // on a new screen.
        assertEquals(4, DataHandler.getSelectedSite().getLuminaires().size());
    }
}

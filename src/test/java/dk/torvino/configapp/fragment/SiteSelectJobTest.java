/*
 * These tests drive the app from sign-in to the site list of the first project and check how sites
 * are sorted, opened, created, renamed and deleted. They use the inherited harness's UI helpers.
 * The private helpers read list rows through the adapter, open a row's long-press menu and create
 * a site. reloadedSites reopens the app and lists DataHandler's sites, which shows what the back
 * end kept. Every test starts with toSites, because the other helpers read views of the site list
 * screen.
 */
package dk.torvino.configapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import dk.torvino.configapp.DataHandler;
import dk.torvino.configapp.R;
import json.data.Site;

public class SiteSelectJobTest extends AppHarness {

    /**
     * Goes from login to the site list of the project in row 0 of the project list.
     */
    private void toSites() {
        login();
        connectDongle(false);
        waitForScreen(FrgProjectSelect.class);
        tapRow(R.id.project_select_list, 0);
        waitForScreen(FrgSiteSelect.class);
    }

    /** Names shown in the site list, in order; with distances when asked. */
    private List<String> rows(boolean distances) {
        ListView list = (ListView) view(R.id.site_select_list);
        List<String> r = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // A null convertView makes the adapter build each row anew, so rows the ListView has
            // not laid out are read as well.
            android.view.View v = list.getAdapter().getView(i, null, list);
            r.add(((TextView) v.findViewById(R.id.siteitem_name_text)).getText()
                    + (distances ? "|" + ((TextView) v.findViewById(R.id.siteitem_distance_text)).getText() : ""));
        }
        return r;
    }

    /** Long-presses the row and picks the item of its menu. */
    private AlertDialog menu(int row, int item) {
        ListView list = (ListView) view(R.id.site_select_list);
        // Idles first so pending layout runs before getChildAt(row) is used.
        shadowOf(Looper.getMainLooper()).idle();
        list.showContextMenuForChild(list.getChildAt(row));
        AlertDialog m = ShadowAlertDialog.getLatestAlertDialog();
        // Picks by position. The tests use item 0 to rename and item 1 to delete.
        m.getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
        // After the pick, the latest dialog is the one the item opened, such as the rename input
        // or the delete confirmation, not the menu itself.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The app opened again: the saved key signs in and loads the data from the back end. */
    private List<String> reloadedSites() {
        reopen();
        List<String> r = new ArrayList<>();
        // Each entry is the project id and description joined by a space, e.g. "P1 Pier".
        for (Site s : DataHandler.getSites()) r.add(s.getProjectId() + " " + s.getDescription());
        return r;
    }

    /** Creates the site Pier in the selected project; the app selects and opens it. */
    private void createPier(String first) {
        tap(R.id.site_select_create_btn);
        waitForScreen(FrgSiteCreate.class);
        EditText name = (EditText) view(R.id.site_create_name_input);
        name.setText(first);
        tap(R.id.site_create_create_btn);
        // Any first name other than "Pier" is expected to be refused with the no-name toast before
        // "Pier" is entered; four spaces thus check that a blank name is rejected.
        if (!first.equals("Pier")) {
            waitForToast(R.string.site_create_no_name);
            name.setText("Pier");
            tap(R.id.site_create_create_btn);
        }
        waitForScreen(FrgSite.class);
    }

    @Test
    public void projectAndSiteArePickedFromListsSortedByDistanceOrName() {
        toSites();
        assertTrue(screen().getTitle().contains("Harbour"));
        // The list opens in distance order: a site with a km distance comes before one whose
        // distance text is empty.
        List<String> byDistance = rows(true);
        assertEquals("Harbour Road", byDistance.get(0).split("\\|")[0]);
        assertTrue(byDistance.get(0).endsWith("km"));
        assertEquals("Harbour Depot|", byDistance.get(1));
        tap(R.id.site_select_tabbar_alphabetic_btn);
        assertEquals(List.of("Harbour Depot", "Harbour Road"), rows(false));
        // After alphabetic sorting, row 1 is Harbour Road, whose id is S1.
        tapRow(R.id.site_select_list, 1);
        waitForScreen(FrgSite.class);
        assertEquals("S1", DataHandler.getSelectedSite().getId());
    }

    @Test
    public void createdSiteOpensAndIsStoredByTheBackEnd() {
        toSites();
        // Taps a row inside an existing site before going back, so the emptiness check below shows
        // the new site does not inherit that selection.
        tapRow(R.id.site_select_list, 0);
        waitForScreen(FrgSite.class);
        tapRow(R.id.site_list, 0);
        activity.onBackPressed();
        waitForScreen(FrgSiteSelect.class);
        createPier("    ");
        assertEquals("Pier", DataHandler.getSelectedSite().getDescription());
        assertTrue("the new site opens with nothing selected", FrgSite.selectedMacs.isEmpty());
        assertTrue(reloadedSites().contains("P1 Pier"));
    }

    @Test
    public void siteIsRenamedAndEmptySiteDeletedOnTheBackEnd() {
        toSites();
        AlertDialog d = menu(0, 0);
        EditText input = (EditText) shadowOf(d).getView();
        // Five characters with its spaces, yet refused under the minimum of 4, so the dialog must
        // stay open.
        input.setText(" abc ");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("min length toast", () -> activity.getString(R.string.site_select_min_characters, 4).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(d.isShowing());
        input.setText("Quay Road");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("rename", () -> !d.isShowing());
        assertEquals("Quay Road", rows(false).get(0));
        // Row 0 is refused with a toast, while row 1 is deleted once the confirmation is answered.
        menu(0, 1);
        waitForToast(R.string.site_select_cannot_delete);
        menu(1, 1);
        answerDialog(true);
        waitFor("delete", () -> rows(false).size() == 1);
        List<String> sites = reloadedSites();
        assertTrue(sites.contains("P1 Quay Road"));
        // Exactly one P1 site is left on the back end after the delete.
        assertEquals(1, sites.stream().filter(s -> s.startsWith("P1")).count());
    }

    @Test
    public void serverRefusalIsShownAsToast() {
        toSites();
        createPier("Pier");
        // Back as Activity.onBackPressed does it (Robolectric's shadow of it only finishes)
        activity.getFragmentManager().popBackStackImmediate();
        waitForScreen(FrgSiteSelect.class);
        backEnd.reset(); // the back end no longer knows the new site
        // In distance order Pier is row 2. The back end refuses its delete, and the list keeps all
        // three sites.
        menu(2, 1);
        answerDialog(true);
        waitFor("error toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Unknown site"));
        assertEquals(List.of("Harbour Road", "Harbour Depot", "Pier"), rows(false));
    }
}

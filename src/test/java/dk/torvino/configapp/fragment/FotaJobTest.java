/*
 * Runs the site FOTA job: opening unit 1, going through Configure and the Service section's FOTA
 * row, then checking and starting an update. The checks cover bridge progress, the distribution
 * dialog, the per-unit statuses, and what the back end keeps after a restart. Two more cases make
 * the dongle stop answering, once through a failing GATT write and once through a timeout
 * broadcast.
 */
package dk.torvino.configapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import dk.torvino.commands.TorvinoCommand;
import dk.torvino.configapp.DataHandler;
import dk.torvino.configapp.R;
import dk.torvino.configapp.SettingsItem;
import dk.torvino.service.DongleService;
import json.data.Luminaires;

public class FotaJobTest extends AppHarness {

    /** Opens site S1 and selects unit 1 there, which the dongle then connects to. */
    void openUnit1() {
        openSite(0, 0);
        tap(R.id.site_tabbar_list_btn);
        // Selects the row whose unit id is 1.
        tapRow(R.id.site_list, row(R.id.site_list, o -> ((Luminaires) o).getUnitId() == 1));
        // The Configure button becomes visible once a unit is selected.
        waitFor("configure", () -> view(R.id.topbar_btn).getVisibility() == View.VISIBLE);
    }

    /** From the site: Configure, the settings list's Service section, its FOTA row, then Check. */
    void checkFota(int shows, Object... args) {
        tap(R.id.topbar_btn);
        waitForScreen(FrgLightConfig.class);
        // Taps the Service header, then the row whose Value is FOTA.
        tapRow(R.id.list, row(R.id.list, "Service"::equals));
        tapRow(R.id.list, row(R.id.list, o -> o instanceof SettingsItem.Item && "FOTA".equals(((SettingsItem.Item) o).Value)));
        waitForScreen(FrgFota.class);
        tap(R.id.button_check);
        String text = activity.getString(shows, args);
        // The message is formatted with the given arguments, for example version and hardware, and
        // the wait lasts until the screen shows it exactly.
        waitFor(text, () -> text(R.id.fotaNewFwTextView).equals(text));
    }

    /**
     * Returns the first row the predicate accepts, and fails when no row does.
     */
    int row(int listId, Predicate<Object> p) {
        ListView list = (ListView) view(listId);
        for (int i = 0; i < list.getCount(); i++)
            if (p.test(list.getItemAtPosition(i)))
                return i;
        throw new AssertionError("no such row");
    }

    void dialog(int message) {
        String m = activity.getString(message);
        // Waits for a showing dialog with exactly this message, then answers it with the positive
        // button.
        waitFor(m, () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && m.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        answerDialog(true);
    }

    /** FrgFotaStatus's second lines. */
    String statuses() {
        tap(R.id.button_status);
        // Gathers each status row's second line, each followed by ';'.
        ListView list = (ListView) waitForScreen(FrgFotaStatus.class).getView(R.id.fota_status_list);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++)
            b.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.item_text_line_2)).getText()).append(';');
        return b.toString();
    }

    @Test
    public void siteUnitsAreUpdatedAndTheSiteFotaVersionPosted() {
        openUnit1();
        checkFota(R.string.fota_new_fw, "esl-2-1-0", "2-1");
        tap(R.id.button_start_update);
        answerDialog(true);
        // Progress must pass 50 % and then 75 %.
        waitFor("the bridge at 50 %", () -> text(R.id.fota_bridge_progress_textview).startsWith("Bridge: 50%"));
        waitFor("the bridge at 75 %", () -> text(R.id.fota_bridge_progress_textview).startsWith("Bridge: 75%"));
        dialog(R.string.fota_distributing);
        waitForScreen(FrgSite.class);
        checkFota(R.string.fota_site_up_to_date);
        // All four of the site's units report the new version as up to date.
        assertEquals("esl-2-1-0 2-1 (up to date);".repeat(4), statuses());

        // A new start, signed out and in again, loads what the back end stored: the site's FOTA
        // version and the units' firmware. This dongle's units still run esl-2-0-0, so to the app
        // the distribution is still running.
        reopen();
        // Signs out and logs in again through openUnit1, so the data is loaded from the back end.
        tap(R.id.mode_select_signout);
        waitForScreen(FrgLogin.class);
        openUnit1();
        assertEquals("esl-2-1-0", DataHandler.getSelectedSite().getFotaFwVer());
        assertEquals("esl-2-1-0", DataHandler.getLuminaire("AA:BB:CC:00:00:02").getFwVer().toString());
        checkFota(R.string.fota_in_progress);
        assertEquals(activity.getString(R.string.fota_restart), text(R.id.button_start_update));
        // The first unit still runs esl-2-0-0, shown as updating from 0 %.
        assertTrue(statuses().startsWith("esl-2-0-0 2-1 (updating 0%);"));
    }

    @Test
    public void updateFailsWhenTheDongleStopsAnswering() {
        openUnit1();
        checkFota(R.string.fota_new_fw, "esl-2-1-0", "2-1");
        // The newest GATT link of the first scanned device is made to fail its writes, so the
        // dongle stops answering.
        List<BluetoothGatt> links = shadowOf(TorvinoCommand.getService().getScannedDevices().get(0)).getBluetoothGatts();
        shadowOf(links.get(links.size() - 1)).setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE);
        tap(R.id.button_start_update);
        answerDialog(true);
        dialog(R.string.fota_failed_dongle_timeout);
        waitForScreen(FrgSite.class);
    }

    @Test
    public void bridgeProgressPollingEndsWhenTheUpdateFails() {
        openUnit1();
        checkFota(R.string.fota_new_fw, "esl-2-1-0", "2-1");
        FrgFota fota = (FrgFota) screen();
        tap(R.id.button_start_update);
        answerDialog(true);
        waitFor("the bridge at 25 %", () -> text(R.id.fota_bridge_progress_textview).startsWith("Bridge: 25%"));
        // the dongle reports a timeout: the update fails, and the bridge is no longer polled
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(DongleService.BROADCAST).putExtra(DongleService.ACTION, 11));
        dialog(R.string.fota_failed_dongle_timeout);
        waitForScreen(FrgSite.class);
        // The bridge polling thread ends after the failure.
        waitFor("the polling to end", () -> !fota.bridgeStatusCheckThread.isAlive());
    }
}

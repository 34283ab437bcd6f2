/*
 * Follows the dongle job from mode selection. It covers connecting, the firmware, hardware and
 * battery read, the ongoing notification, and the dongle update offer. It also covers service
 * timeouts during and after the upload. Service events are delivered synchronously as
 * DongleService broadcasts, so each assertion sees their effect at once.
 */
package dk.torvino.configapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import dk.torvino.configapp.R;
import dk.torvino.service.DongleService;

public class DongleJobTest extends AppHarness {

    /** The title of the app's ongoing notification, or null when none shows. */
    private String notification() {
        List<Notification> all = shadowOf((NotificationManager) activity.getSystemService(Activity.NOTIFICATION_SERVICE)).getAllNotifications();
        // Only the first notification's title is read.
        return all.isEmpty() ? null : all.get(0).extras.getString(Notification.EXTRA_TITLE);
    }

    /** What the service reports: ACTION, and for 8 the dongle's reply. */
    private void dongleSays(int action, String reply) {
        // sendBroadcastSync delivers to the receivers on this thread before returning, unlike
        // sendBroadcast, which waits for the looper.
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent(DongleService.BROADCAST)
                .putExtra("ACTION", action).putExtra("COMMAND", reply));
    }

    private String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // null when no dialog has been shown since the last reset.
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /** From mode selection, taps the dongle in the list and waits until it is read (offer shown or projects). */
    private void tapDongle() {
        // Clears earlier dialogs so a previous connection's offer is not taken as this one's.
        ShadowAlertDialog.reset();
        tap(R.id.mode_select_dongle_btn);
        waitForScreen(FrgChooseDevice.class);
        waitFor("a dongle in the list", () -> ((ListView) view(R.id.device_list)).getCount() > 0);
        tapRow(R.id.device_list, 0);
        String offer = activity.getString(R.string.fota_dongle_update_available);
        // Either the update offer appears, or, when there is nothing newer, the project list.
        waitFor("the dongle read", () -> offer.equals(dialogMessage()) || screen() instanceof FrgProjectSelect);
    }

    private FrgFotaDongle uploaded() {
        answerDialog(true);
        FrgFotaDongle fota = waitForScreen(FrgFotaDongle.class);
        // The upload has ended once the screen's state reads CheckingDongleFw.
        waitFor("the upload and restart", () -> "CheckingDongleFw".equals(String.valueOf(fota.state)));
        return fota;
    }

    @Test
    public void connectingReadsTheDongleAndOffersItsUpdate() {
        login();
        connectDongle(false);
        // The declined offer is still the latest dialog.
        assertEquals(activity.getString(R.string.fota_dongle_update_available), dialogMessage());
        waitForScreen(FrgProjectSelect.class);
        assertEquals("esd-3-2-6", SCFragment.connectedDongle.getFwVer().toString());
        assertEquals("1-0", SCFragment.connectedDongle.getHwVer());
        // 87 is the battery percentage the dongle reported while being read.
        assertEquals(87, SCFragment.connectedDongle.getBatteryPercent());
        assertEquals(activity.getString(R.string.notification_connected_to) + " Dongle esd-3-2-6", notification());
    }

    @Test
    public void lowBatteryWarnsAndATimeoutReleasesTheDongle() {
        login();
        tapDongle();
        ListView list = (ListView) view(R.id.device_list);
        assertEquals("Dongle - D0:0D:1E:00:00:01", ((android.widget.TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.siteitem_name_text)).getText().toString());
        // A battery reply of 19 % raises the low-battery toast.
        dongleSays(8, "{\"SM\":\"Ok\",\"Cmds\":[{\"Op\":\"Get\",\"Ids\":[0],\"Cmd\":\"DBtPr\",\"Vals\":[{\"Perc\":19}],\"Rsp\":\"Ok\"}]}");
        waitForToast(R.string.dongle_battery_low);
        // ACTION 11 is a timeout; it shows the timeout toast and removes the notification.
        dongleSays(11, null);
        waitForToast(R.string.comm_timeout);
        assertNull(notification());
    }

    @Test
    public void updatingTheDongleRunsToTheNewVersion() {
        login();
        tapDongle();
        uploaded();
        // The dongle restarts on the new image; the app reads its version a minute later.
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        waitFor("the done dialog", () -> activity.getString(R.string.fota_dongle_done).equals(dialogMessage()));
        answerDialog(true);
        waitForScreen(FrgModeSelect.class);
        assertNull(notification());
        // Connected again, the dongle runs the image res/raw holds: no update is offered.
        tapDongle();
        waitForScreen(FrgProjectSelect.class);
        // The reconnected dongle reports esd-3-3-0, the version of the image in res/raw.
        assertEquals(activity.getString(R.string.notification_connected_to) + " Dongle esd-3-3-0", notification());
    }

    @Test
    public void aTimeoutFailsTheUpdateExceptTwiceInTheFinalCheck() {
        login();
        tapDongle();
        // Yes, and a timeout while the dongle is being reset: the update fails at once.
        activity.getFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                if (f instanceof FrgFotaDongle) {
                    fm.unregisterFragmentLifecycleCallbacks(this);
                    dongleSays(11, null);
                }
            }
        }, false);
        answerDialog(true);
        // A timeout during the reset fails the update at once, with no retry.
        assertEquals(activity.getString(R.string.fota_failed), dialogMessage());
        answerDialog(true);
        waitForScreen(FrgModeSelect.class);
        tapDongle();
        uploaded();
        // Two timeouts in the final check leave no dialog showing; the third shows the failure.
        dongleSays(11, null);
        dongleSays(11, null);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        dongleSays(11, null);
        assertEquals(activity.getString(R.string.fota_failed), dialogMessage());
    }
}

package dk.torvino.configapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import java.security.Permission;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import dk.torvino.commands.TorvinoCommand;
import dk.torvino.configapp.R;

/** MainActivity's feedback on the login screen: the GPS bar, the dongle's timeouts, Back twice to leave. */
public class StatusJobTest extends AppHarness {

    /** Lets everything but System.exit, whose status it keeps. */
    static class NoExit extends SecurityManager {
        /**
         * Null until System.exit is called.
         */
        Integer status;

        /**
         * Allows every other check, so the runner keeps working while this manager is installed.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            this.status = status;
            // Throwing stops the exit, so the JVM keeps running the tests.
            throw new SecurityException("exit " + status);
        }
    }

    @Test
    public void gpsBarTimeoutToastsAndBackTwiceEndsTheApp() {
        // GPS off and on, as GpsService hears it from the location manager
        ShadowLocationManager gps = shadowOf((LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        waitFor("the GPS bar", () -> view(R.id.gps_signal_disabled_bar).getVisibility() == View.VISIBLE);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        waitFor("no GPS bar", () -> view(R.id.gps_signal_disabled_bar).getVisibility() == View.GONE);

        // a dongle that never answers the link, then a packet nobody answers
        TorvinoCommand.getService().connectTo(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("D0:0D:1E:00:00:09"));
        // 10 seconds is enough for the connect timeout toast.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.connect_timeout), ShadowToast.getTextOfLatestToast());
        TorvinoCommand.send(TorvinoCommand.donglePacket(TorvinoCommand.write(TorvinoCommand.CommandKey.DDUnits, 1)));
        // 5 seconds is enough for the unanswered packet's timeout toast.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.comm_timeout), ShadowToast.getTextOfLatestToast());

        // Back on the empty stack: the hint; after 2 s the hint again; within 2 s the end
        NoExit exit = new NoExit();
        System.setSecurityManager(exit);
        try {
            activity.onBackPressed();
            assertEquals(activity.getString(R.string.app_exit), ShadowToast.getTextOfLatestToast());
            shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
            // After 2 seconds a press only shows the hint again: one more toast, and no exit.
            int shown = ShadowToast.shownToastCount();
            activity.onBackPressed();
            assertEquals(shown + 1, ShadowToast.shownToastCount());
            assertNull(exit.status);
            // A press within 2 seconds calls System.exit, which NoExit turns into this exception.
            assertThrows(SecurityException.class, activity::onBackPressed);
        } finally {
            // Removed in finally, so later tests never run under NoExit.
            System.setSecurityManager(null);
        }
        assertEquals(Integer.valueOf(0), exit.status);
        assertTrue(activity.isFinishing());
    }
}

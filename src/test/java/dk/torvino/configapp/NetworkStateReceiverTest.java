/*
 * Registers a NetworkStateReceiver for CONNECTIVITY_ACTION on the application. It sends one
 * broadcast for each active network state and checks the order of the listener calls. A last
 * broadcast, sent after unregistering, must not be heard.
 */
package dk.torvino.configapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The "no internet" bar rests on this: each connectivity change reaches MainActivity's listener. */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateReceiverTest {

    @Test
    public void listenersHearEachConnectivityChange() {
        Application app = RuntimeEnvironment.getApplication();
        // Records each callback in order, so the final assertion checks both the sequence and the
        // count.
        final List<String> heard = new ArrayList<>();
        NetworkStateReceiver receiver = new NetworkStateReceiver();
        receiver.addListener(new NetworkStateReceiver.NetworkStateReceiverListener() {
            public void networkAvailable() { heard.add("up"); }
            public void networkUnavailable() { heard.add("down"); }
        });
        // Registered as MainActivity.onResume does.
        app.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // No active network and a DISCONNECTED Wi-Fi network are each expected to give "down", and
        // a CONNECTED one "up", hence down, up, down.
        NetworkInfo[] states = {null,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED),
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED)};
        for (NetworkInfo state : states) {
            // Set before each broadcast, so the receiver sees this state when the broadcast
            // arrives.
            shadowOf(cm).setActiveNetworkInfo(state);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Broadcasts are delivered on the main looper. Idling it runs them now, so each change
            // is heard before the next state is set.
            shadowOf(Looper.getMainLooper()).idle();
        }
        app.unregisterReceiver(receiver);
        // Sent after unregistering, so it must add nothing: heard still has three entries.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("down", "up", "down"), heard);
    }
}

/*
 * Turns connectivity broadcasts into calls on the registered listeners. onReceive asks
 * ConnectivityManager for the active network and calls networkAvailable or networkUnavailable on
 * each listener, in the order the listeners were added.
 */
package dk.torvino.configapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

/**
 * Registered for CONNECTIVITY_ACTION; on each change tells every listener whether a network is
 * connected now.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    public interface NetworkStateReceiverListener {
        void networkAvailable();
        void networkUnavailable();
    }

    private final ArrayList<NetworkStateReceiverListener> listeners = new ArrayList<>();

    public void addListener(NetworkStateReceiverListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // getActiveNetworkInfo gives null when there is no default network, and that counts as
        // unavailable, as does a network that is still connecting.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        // Every listener is told on every broadcast, even when the state is the same as at the
        // last one.
        for (NetworkStateReceiverListener listener : listeners) {
            if (connected)
                listener.networkAvailable();
            else
                listener.networkUnavailable();
        }
    }
}

/*
 * Runs a bound service that listens to the GPS provider while a client is bound and reports to the
 * app through local broadcasts. onCreate fetches the LocationManager. onBind starts updates and at
 * once broadcasts whether GPS is on. onUnbind and onDestroy stop the updates. Each broadcast
 * carries only an int code, so on GPS_UPDATED receivers read the fix from the static lastLocation.
 */
package dk.torvino.configapp.gpsservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

public class GpsService extends Service implements LocationListener {

    /**
     * The minimum time between updates, in milliseconds. It is passed to requestLocationUpdates
     * with the minimum distance below, in metres.
     */
    private static final int LOCATION_INTERVAL_MS = 500;
    private static final float LOCATION_DISTANCE = 1;
    private LocationManager mLocationManager = null;
    public final static String BROADCAST = "dk.torvino.configapp.gpsservice";
    /**
     * Static so any component can read the newest fix after a GPS_UPDATED broadcast. It stays null
     * until the first fix arrives.
     */
    public static Location lastLocation;

    public static final int GPS_CONNECTED = 1;
    public static final int GPS_DISCONNECTED = 2;
    public static final int GPS_UPDATED = 3;

    public static final String ACTION = "ACTION";

    /**
     * Returned from onBind so a client in the same process can call getService and reach this
     * instance directly.
     */
    public class ServiceBinder extends Binder {

        public GpsService getService() {
            return GpsService.this;
        }

    }

    private final IBinder mBinder = new ServiceBinder();

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        sendResponse(GPS_UPDATED);
    }

    @Override
    public void onProviderDisabled(String provider) {
        sendResponse(GPS_DISCONNECTED);
    }

    @Override
    public void onProviderEnabled(String provider) {
        sendResponse(GPS_CONNECTED);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // The first broadcast lets a newly bound client show the provider state at once, without
        // waiting for an enable or disable callback.
        if(mLocationManager != null) {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_INTERVAL_MS, LOCATION_DISTANCE, this);

            if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                sendResponse(GPS_CONNECTED);
            else
                sendResponse(GPS_DISCONNECTED);
        }

        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if(mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
        return true;
    }

    @Override
    public void onCreate() {
        if(mLocationManager == null) {
            mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mLocationManager != null)
            mLocationManager.removeUpdates(this);
    }

    /**
     * Broadcasts within this app only. Receivers filter on BROADCAST and switch on the ACTION
     * extra.
     */
    private void sendResponse(int action) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BROADCAST).putExtra(ACTION, action));
    }
}

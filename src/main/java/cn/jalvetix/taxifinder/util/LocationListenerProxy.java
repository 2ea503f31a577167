/*
 * startListening records the listener and asks every enabled provider, GPS first and then network,
 * for updates with the same time and distance limits. stopListening passes the recorded listener
 * to removeUpdates and forgets it. The recorded listener is the only shared state. Calling
 * startListening again overwrites the record, so stopListening then removes only the newest
 * listener.
 */
package cn.jalvetix.taxifinder.util;

import android.location.LocationListener;
import android.location.LocationManager;

import com.sydedex.mapapi.LocationManagerProxy;

/**
 * Registers a listener for location updates on the enabled providers of a LocationManagerProxy
 * and removes it again.
 */
public class LocationListenerProxy {
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

    private final LocationManagerProxy mLocationManager;
    private LocationListener mListener = null;

    public LocationListenerProxy(LocationManagerProxy locationManager) {
        mLocationManager = locationManager;
    }

    /**
     * Returns true when at least one enabled provider took the listener.
     */
    public boolean startListening(LocationListener listener, long minTime, float minDistance) {
        boolean result = false;
        // Recorded even when no provider is enabled, so a later stopListening still calls
        // removeUpdates.
        mListener = listener;
        for (String provider : PROVIDERS) {
            // A disabled provider is skipped. With both providers off nothing is registered and
            // false comes back.
            if (mLocationManager.isProviderEnabled(provider)) {
                mLocationManager.requestLocationUpdates(provider, minTime, minDistance, listener);
                result = true;
            }
        }
        return result;
    }

    /**
     * Safe to call more than once; only the first call after startListening removes anything.
     */
    public void stopListening() {
        if (mListener != null) {
            mLocationManager.removeUpdates(mListener);
            mListener = null;
        }
    }
}

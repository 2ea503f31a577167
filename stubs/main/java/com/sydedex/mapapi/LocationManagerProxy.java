// Stand-in for the map SDK's location manager, which is not served: it hands on to Android's own
// LocationManager. The key is not checked.
package com.sydedex.mapapi;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

public class LocationManagerProxy {
    private final LocationManager mLocationManager;

    public LocationManagerProxy(Context context, String key) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean isProviderEnabled(String provider) {
        return mLocationManager.isProviderEnabled(provider);
    }

    public void requestLocationUpdates(String provider, long minTime, float minDistance,
            LocationListener listener) {
        mLocationManager.requestLocationUpdates(provider, minTime, minDistance, listener);
    }

    public void removeUpdates(LocationListener listener) {
        mLocationManager.removeUpdates(listener);
    }
}

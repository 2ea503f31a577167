// Stand-in for the map SDK's geocoder, which is not served: it hands on to Android's own
// android.location.Geocoder. The key is not checked.
package com.sydedex.mapapi;

import android.content.Context;
import android.location.Address;

import java.io.IOException;
import java.util.List;

public class Geocoder {
    private final android.location.Geocoder mGeocoder;

    public Geocoder(Context context, String key) {
        mGeocoder = new android.location.Geocoder(context);
    }

    public List<Address> getFromLocation(double latitude, double longitude, int maxResults)
            throws IOException {
        return mGeocoder.getFromLocation(latitude, longitude, maxResults);
    }
}

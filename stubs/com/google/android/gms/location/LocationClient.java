/*
 * Plain stand-in for Google Play services' LocationClient, which no registry serves: connecting hands on to
 * Android's LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

public class LocationClient {

    private final Context context;
    private LocationManager locationManager;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void connect() {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}

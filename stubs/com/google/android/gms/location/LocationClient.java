/*
 * Plain stand-in for Google Play services' LocationClient, which no registry serves. Nothing in the app reads
 * a location from it, so connecting has no work to do.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationClient {

    public LocationClient(Context context) {
    }

    public void connect() {
    }
}

/*
 * Creates and connects a Google Play services location client, and stores it in the application's
 * static mLocationClient field, but only when the application reports GPS as enabled.
 */
package com.vellavan.solutiongroupcomunication828048;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.location.LocationClient;

public class AppsBuilderExtra {

	/**
	 * Start the location client when the app's GPS flag is on
	 */
	public void initUserLocationRetrieve(Activity activity, AppsBuilderApplication app) {
		if (app.getGpsEnabled()) {
			setUserLocationRetrieve(activity);
		}
	}

	public void setUserLocationRetrieve(Context context) {
		// Each call replaces the stored client with a new, separately connected one.
		AppsBuilderApplication.mLocationClient = new LocationClient(context);
		AppsBuilderApplication.mLocationClient.connect();
	}
}

package com.ralrilix.framework.map;

import android.location.Location;
import android.location.LocationManager;

public class PzLocation {

	/**
	 * The most recent last known fix among the enabled providers, null if there is none
	 */
	public static Location getLastKnownLocation(LocationManager locationManager) {
		Location best = null;
		for (String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		return best;
	}

	/**
	 * Distance in metres from the location to the point; Integer.MAX_VALUE (unknown, farthest)
	 * without a location
	 */
	public static int distanceToPOI(Location location, float latitude, float longitude) {
		if (location == null) {
			return Integer.MAX_VALUE;
		}
		float[] results = new float[1];
		Location.distanceBetween(location.getLatitude(), location.getLongitude(), latitude, longitude, results);
		return (int) results[0];
	}
}

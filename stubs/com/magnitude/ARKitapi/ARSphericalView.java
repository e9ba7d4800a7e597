package com.magnitude.ARKitapi;

// Stand-in for the Magnitude AR camera kit (proprietary, not served): a place around the viewer, shown as a plain text view.

import android.content.Context;
import android.location.Location;
import android.widget.TextView;

public class ARSphericalView extends TextView {

	private final double mLatitude;
	private final double mLongitude;
	private float mDistance = -1;

	public ARSphericalView(Context context, double latitude, double longitude) {
		super(context);
		mLatitude = latitude;
		mLongitude = longitude;
	}

	/** Metres from the device, -1 while its position is unknown. */
	public float getDistance() {
		return mDistance;
	}

	/** device: the device's position, or null when unknown. */
	protected void updateDistance(Location device) {
		if (device == null) {
			mDistance = -1;
		} else {
			float[] results = new float[1];
			Location.distanceBetween(device.getLatitude(), device.getLongitude(), mLatitude, mLongitude, results);
			mDistance = results[0];
		}
	}
}

package com.magnitude.ARKitapi;

// Stand-in for the Magnitude AR camera kit (proprietary, not served): instead of the camera scene, a list of the places, nearest first.

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ARView extends LinearLayout {

	private final List<ARSphericalView> mViews = new ArrayList<ARSphericalView>();
	private float mMaxDistance = Float.MAX_VALUE;

	public ARView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public void addARView(ARSphericalView view) {
		mViews.add(view);
		addView(view);
	}

	/** In metres; farther places are hidden. */
	public void setMaxDistance(float maxDistance) {
		mMaxDistance = maxDistance;
	}

	/** Measures each place from the device's last known location; while that is unknown all are shown. */
	public void updatePoiDistance() {
		Location device = lastKnownLocation();
		for (ARSphericalView view : mViews) {
			view.updateDistance(device);
			view.setVisibility(view.getDistance() <= mMaxDistance ? VISIBLE : GONE);
		}
	}

	/**
	 * Lays the places out nearest first. The list is flat, so heading and pitch play no part, and
	 * the device's position is its last known location rather than the given one.
	 */
	public void updateLayouts(float azimuth, float pitch, Location location) {
		updatePoiDistance();
		List<ARSphericalView> sorted = new ArrayList<ARSphericalView>(mViews);
		Collections.sort(sorted, new Comparator<ARSphericalView>() {
			@Override
			public int compare(ARSphericalView a, ARSphericalView b) {
				return Float.compare(a.getDistance(), b.getDistance());
			}
		});
		removeAllViews();
		for (ARSphericalView view : sorted) {
			addView(view);
		}
	}

	private Location lastKnownLocation() {
		LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
		Location latest = null;
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (latest == null || location.getTime() > latest.getTime())) {
				latest = location;
			}
		}
		return latest;
	}
}

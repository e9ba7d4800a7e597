package com.google.android.gms.maps.model;

// Stand-in for Google Maps (play-services-maps, not served): a marker whose info window can be opened.

public final class Marker {

	private boolean mInfoWindowShown;

	public void showInfoWindow() {
		mInfoWindowShown = true;
	}
}

/*
 * Only stores the flags; unlike Google Maps, it has no getters such as isCompassEnabled.
 */
package com.google.android.gms.maps;

// Stand-in for Google Maps (play-services-maps, not served): the map's on-screen controls and gestures.

public final class UiSettings {

	private boolean mCompassEnabled = true;
	private boolean mMyLocationButtonEnabled = true;
	private boolean mRotateGesturesEnabled = true;
	private boolean mTiltGesturesEnabled = true;
	private boolean mZoomControlsEnabled = true;

	UiSettings() {
	}

	public void setCompassEnabled(boolean enabled) {
		mCompassEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		mMyLocationButtonEnabled = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		mRotateGesturesEnabled = enabled;
	}

	public void setTiltGesturesEnabled(boolean enabled) {
		mTiltGesturesEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		mZoomControlsEnabled = enabled;
	}
}

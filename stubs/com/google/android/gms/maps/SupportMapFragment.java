package com.google.android.gms.maps;

// Stand-in for Google Maps (play-services-maps, not served): a support fragment whose view is a blank map surface.

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private GoogleMap mMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMap = new GoogleMap();
		return new FrameLayout(getActivity());
	}

	/** The map, or null until the fragment's view exists. */
	public final GoogleMap getMap() {
		return mMap;
	}
}

package com.magnitude.app;

// Stand-in for the Magnitude AR camera kit (proprietary, not served): the AR screen, here the list of places with the app's layers on top.

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.magnitude.ARKitapi.ARSphericalView;
import com.magnitude.ARKitapi.ARView;

public abstract class MagnitudeActivity extends Activity {

	protected ARView ar;
	private FrameLayout mRoot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ar = new ARView(this);
		ScrollView scene = new ScrollView(this);
		scene.addView(ar);
		mRoot = new FrameLayout(this);
		mRoot.addView(scene);
		setContentView(mRoot);
		initPois();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ar.updatePoiDistance();
	}

	public ARView getAr() {
		return ar;
	}

	/** Puts the view on top of the scene and of the layers added before. */
	public void addLayer(View layer) {
		mRoot.addView(layer);
	}

	/** Adds the places to the scene: getAr().addARView(...). */
	protected abstract void initPois();

	public void onPOIClick(ARSphericalView poi) {
		Log.i("Magnitude", "POI tapped: " + poi.getText());
	}
}

package com.magnitude.libs;

// Stand-in for the Magnitude AR camera kit (proprietary, not served): a point of interest showing its icon, name and distance; a tap goes to the activity.

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.view.View;

import com.magnitude.ARKitapi.ARSphericalView;
import com.magnitude.app.MagnitudeActivity;

import java.util.Locale;

public class MagnitudePOI extends ARSphericalView implements View.OnClickListener {

	private final MagnitudeActivity mActivity;
	private final PoiAttributes mAttributes;

	/** activity: the MagnitudeActivity told of taps. */
	public MagnitudePOI(Context context, Activity activity, PoiAttributes attributes) {
		super(context, attributes.latitude, attributes.longitude);
		mActivity = (MagnitudeActivity) activity;
		mAttributes = attributes;
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		setPadding(padding, padding / 2, padding, padding / 2);
		setCompoundDrawablePadding(padding);
		setCompoundDrawablesWithIntrinsicBounds(attributes.iconResId, 0, 0, 0);
		setText(attributes.name);
		setOnClickListener(this);
	}

	public int getID() {
		return mAttributes.id;
	}

	public String getName() {
		return mAttributes.name;
	}

	@Override
	protected void updateDistance(Location device) {
		super.updateDistance(device);
		float distance = getDistance();
		String shown = distance < 0 ? "distance inconnue"
				: distance < 1000 ? Math.round(distance) + " m" : String.format(Locale.FRANCE, "%.1f km", distance / 1000);
		setText(mAttributes.name + "\n" + shown);
	}

	@Override
	public void onClick(View view) {
		mActivity.onPOIClick(this);
	}
}

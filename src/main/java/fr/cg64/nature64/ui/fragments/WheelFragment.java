/*
 * Inflates the wheel layout and, when the reported Android version is above 10, renders it in a
 * software layer, which the existing comment ties to drawing above the map.
 */
package fr.cg64.nature64.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrilix.framework.utils.PzAndroidSystem;

import fr.cg64.nature64.R;

public class WheelFragment extends Fragment {

	TextView selectedIndex;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.wheel_fragment, container, false);

		// Deactivate hardware acceleration for displaying
		// globule above map
		if (PzAndroidSystem.getAndroidVersion() > 10)
			v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		return v;

	}

}

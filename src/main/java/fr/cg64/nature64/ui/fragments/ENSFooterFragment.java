/*
 * Hosts a sliding panel that the center button opens and closes, and each opening is tracked as a
 * wheel page view. setCenterButton lets callers change the button's icon and visibility once the
 * view exists.
 */
package fr.cg64.nature64.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.ralrilix.framework.interpolator.EasingType;
import com.ralrilix.framework.interpolator.ExpoInterpolator;
import com.ralrilix.framework.view.PzMultiSlidingPanel;

import fr.cg64.nature64.R;
import fr.cg64.nature64.utils.TrackingUtils;

/**
 * ENS footer fragment
 * 
 */
public class ENSFooterFragment extends Fragment {
	
	/***
	 * VARIABLES
	 */	
	private ImageButton mCenterButton = null;
	private PzMultiSlidingPanel mPanel = null;
	
	/***
	 * VIEWS
	 */	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ens_footer_fragment, container, false);
		
		// Init views
		mCenterButton = (ImageButton) v.findViewById(R.id.footer_center_button);
		mPanel = (PzMultiSlidingPanel) v.findViewById(R.id.footer_sliding_panel);
		
		mPanel.setInterpolator(new ExpoInterpolator(EasingType.Type.INOUT));
		
		// Only openings are tracked; closing the panel does nothing.
		mPanel.setOnPanelListener(new PzMultiSlidingPanel.OnPanelListener() {			
			@Override
			public void onPanelOpened(PzMultiSlidingPanel panel) {
				TrackingUtils.trackPage(TrackingUtils.WHEEL);
			}
			
			@Override
			public void onPanelClosed(PzMultiSlidingPanel panel) {
				// Nothing to do here
			}
		});
		
		// Listener on center button
		if (mCenterButton != null){
			// The button may be absent from the layout, hence the null check.
			mCenterButton.setOnClickListener(centerButtonClickListener);
		}
		
		return v;
	}
	
	/***
	 * METHOD
	 */
	// Listener on center button, used to open or close the sliding panel
	private View.OnClickListener centerButtonClickListener = new View.OnClickListener() {
		// Created by a field initializer, so it already exists when onCreateView attaches it.
		@Override
		public void onClick(View v) {
			// Sets the panel to the opposite of its current open state.
			mPanel.setOpen(!mPanel.isOpen(), true);
		}
	};
	
	// Configure the center button
	public void setCenterButton(int iconRes, boolean isDisplayed){
		// Does nothing until onCreateView has found the button; the click listener is reattached
		// on each call.
		if (mCenterButton != null){
			mCenterButton.setVisibility(isDisplayed ? View.VISIBLE : View.GONE);
			mCenterButton.setOnClickListener(centerButtonClickListener);
			mCenterButton.setImageResource(iconRes);
		}
	}
}

/*
 * Base class for non-map pages. It requires the hosting activity to implement
 * OnPageFragmentChangeListener, the interface through which pages push header, footer, wheel and
 * quick-action content to the activity. It keeps the fragment registered for push callbacks only
 * between onResume and onPause.
 */
package fr.cg64.nature64.ui.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.google.android.c2dm.C2DMessaging;

import fr.cg64.nature64.c2dm.C2DMReceiver;
import fr.cg64.nature64.ui.views.QuickActionWidget;
import fr.cg64.nature64.ui.views.SelectionWheel;
import fr.cg64.nature64.ui.views.WheelItem;

import java.util.ArrayList;

public abstract class PageFragment extends Fragment implements C2DMBaseReceiver.OnPushListener {

	protected OnPageFragmentChangeListener mListener;

	/**
	 * Implemented by the hosting activity; pages call it to replace the shared header, footer,
	 * wheel and quick-action grid.
	 */
	public interface OnPageFragmentChangeListener {

		void onPageChangedHeader(String title, int resIconLeft, View.OnClickListener listenerLeft, boolean enabledLeft, int resIconRight, View.OnClickListener listenerRight, boolean enabledRight);

		void onPageChangedFooter(int resIconLeft, String dateLeft, View.OnClickListener listenerLeft, boolean enabledLeft, int resIconCenter, String textCenter, View.OnClickListener listenerCenter,
				boolean enabledCenter, int resIconRight, boolean enabledRight);

		void onPageChangedWheel(ArrayList<WheelItem> items, SelectionWheel.WheelType wheelType);

		void onPageChangedQuickActions(QuickActionWidget quickActionWidget, QuickActionWidget.OnQuickActionClickListener quickActionListener);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// A cast failure is rethrown with the activity's name, so a wrong host fails at
			// attach.
			mListener = (OnPageFragmentChangeListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnPageFragmentChangeListener");
		}

	}

	public abstract void initHeader();

	public abstract void initFooter();

	public abstract void initQuickActions();

	public abstract ArrayList<WheelItem> getWheelItems();

	@Override
	public void onResume() {
		super.onResume();
		
		C2DMReceiver.addOnPushListener(this);
	}

	
	@Override
	public void onPause() {
		super.onPause();
		
		// Removed on pause, so push results arriving while the page is hidden are not delivered to
		// it.
		C2DMReceiver.removeOnPushListener(this);
	}
	
	public void onPushClick() {
		// Registers if the device is not registered and unregisters otherwise; results come back
		// through the OnPushListener methods.
		if (!C2DMessaging.isGoogleRegistered(getActivity().getApplicationContext())){			
			C2DMessaging.register(getActivity(), "push-sender@sender.example");
		}else{
			C2DMessaging.unregister(getActivity());
		}
		
	}

	
}

/*
 * List-based counterpart of PageFragment: the same abstract page hooks, the same activity contract
 * reusing PageFragment's listener interface, and the same push-listener registration limited to
 * the resumed state.
 */
package fr.cg64.nature64.ui.fragments;

import android.app.Activity;
import android.support.v4.app.ListFragment;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.google.android.c2dm.C2DMessaging;

import fr.cg64.nature64.c2dm.C2DMReceiver;
import fr.cg64.nature64.ui.views.WheelItem;

import java.util.ArrayList;

public abstract class PageListFragment extends ListFragment implements C2DMBaseReceiver.OnPushListener {

	protected PageFragment.OnPageFragmentChangeListener mListener;

	public abstract void initHeader();

	public abstract void initFooter();

	public abstract void initQuickActions();

	public abstract ArrayList<WheelItem> getWheelItems();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The hosting activity must implement this interface or attach throws.
			mListener = (PageFragment.OnPageFragmentChangeListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnPageFragmentChangeListener");
		}

	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with removal in onPause, so push results arrive only while the page is visible.
		C2DMReceiver.addOnPushListener(this);
	}

	
	@Override
	public void onPause() {
		super.onPause();
		C2DMReceiver.removeOnPushListener(this);
	}
	
	public void onPushClick() {
		if (!C2DMessaging.isGoogleRegistered(getActivity().getApplicationContext())){			
			C2DMessaging.register(getActivity(), "push-sender@sender.example");
		}else{
			C2DMessaging.unregister(getActivity());
		}
		
	}

}

/*
 * Base class for map pages built on SupportMapFragment. On each resume it registers itself as a
 * push listener and, if the static flag allows, a connectivity receiver, then obtains and
 * configures the GoogleMap and asks the subclass to refresh its content. Connectivity broadcasts
 * update mState and call the subclass's network callbacks only while mListening is true. onPause
 * removes both registrations. Subclasses supply the header, footer, quick actions, wheel items and
 * network handling, and the hosting activity must implement
 * PageFragment.OnPageFragmentChangeListener.
 */
package fr.cg64.nature64.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.google.android.c2dm.C2DMBaseReceiver;
import com.google.android.c2dm.C2DMessaging;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.Marker;
import com.ralrilix.framework.platform.manager.PzConnectivityManager;

import fr.cg64.nature64.c2dm.C2DMReceiver;
import fr.cg64.nature64.ui.views.WheelItem;

import java.util.ArrayList;

public abstract class MapPageFragment extends SupportMapFragment implements GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapClickListener, C2DMBaseReceiver.OnPushListener {

	/**
	 * Cached map: stays null until getMap returns one, then is reused on every later resume.
	 */
	protected GoogleMap mMap;
	/**
	 * Nothing in this class assigns it; when set, setUpMap reopens its info window after each
	 * set-up.
	 */
	protected Marker clickedMarker = null;
	protected PageFragment.OnPageFragmentChangeListener mListener;
	/**
	 * Static, so it is shared by all instances; when false, onResume and onPause skip the
	 * connectivity receiver entirely.
	 */
	protected static boolean LISTEN_FOR_NETWORK_CONNECTION = true;
	/**
	 * Pairs registration with unregistration, so repeated resumes never register the receiver
	 * twice and a pause never unregisters one that is not registered.
	 */
	protected boolean mListening = false;
	protected ConnectivityBroadcastReceiver mReceiver;
	/**
	 * Stays UNKNOWN until the first connectivity broadcast arrives while listening.
	 */
	protected PzConnectivityManager.State mState = PzConnectivityManager.State.UNKNOWN;
	protected AQuery aq;
	
	/**
	 * Constructeur
	 */
	public MapPageFragment() {
		super();
		mState = PzConnectivityManager.State.UNKNOWN;
		// One receiver per instance, so the object that is unregistered is the same one that was
		// registered.
		mReceiver = new ConnectivityBroadcastReceiver();
	}

	/**
	 * Création du fragment
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built in onCreate because getActivity is available only after attach.
		aq = new AQuery(getActivity());
	}

	/* *********************************************** */
	/* Gestion de la map */
	/* *********************************************** */

	/**
	 * Si nous ne disposons pas déjà de la Map, on la récupère
	 */
	protected void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			// getMap can return null while the map is not available, so set-up waits for a later
			// resume.
			mMap = getMap();
			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				setUpMap();
			}
		} else {
			// The cached map is set up again, so listeners, UI settings, button layout and
			// onRefreshAll are reapplied on every resume.
			setUpMap();
		}
	}

	/**
	 * Initialisation de la map
	 */
	protected void setUpMap() {

		mMap.setOnInfoWindowClickListener(this);
		mMap.setOnMarkerClickListener(this);
		mMap.setOnMapClickListener(this);
		// Shows the user's position and enables the location button set below; this needs location
		// permission at runtime.
		mMap.setMyLocationEnabled(true);

		UiSettings settings = mMap.getUiSettings();
		settings.setCompassEnabled(false);
		settings.setMyLocationButtonEnabled(true);
		settings.setRotateGesturesEnabled(false);
		settings.setTiltGesturesEnabled(false);
		settings.setZoomControlsEnabled(false);
		
		//Replacer les boutons
		resetButtons();

		// Runs after listeners and settings are in place, so subclass content is drawn on a fully
		// configured map.
		onRefreshAll();

		// Rouvrir InfoWindow si besoin
		if (clickedMarker != null)
			clickedMarker.showInfoWindow();


	}

	/* *********************************************** */
	/* Gestion du layout */
	/* *********************************************** */

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Only delegates; the map view itself comes from SupportMapFragment.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails fast at attach if the activity cannot receive header and quick-action updates.
			mListener = (PageFragment.OnPageFragmentChangeListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnPageFragmentChangeListener");
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// configureHeader runs once the activity's onCreate has completed.
		configureHeader();
	}

	public abstract ArrayList<WheelItem> getWheelItems();

	public abstract void initFooter();

	public abstract void initHeader();

	public abstract void initQuickActions();

	/* *********************************************** */
	/* Gestion de la connexion réseau */
	/* *********************************************** */

	protected abstract void onNetworkDisconnected();

	/**
	 * Called from the receiver's onReceive, which runs on the main thread by default.
	 */
	protected abstract void onNetworkConnected();

	protected abstract void configureHeader();

	/**
	 * Called at the end of every setUpMap, so once per resume when the map is available.
	 */
	public abstract void onRefreshAll();

	/*****************************************************/
	/*****************************************************/

	public synchronized void startListeningForNetworkChanges(Context context) {
		if (!mListening) {
			final IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			// Registers with the given context but unregisters through getActivity(); in this
			// class both are the activity.
			context.registerReceiver(mReceiver, filter);
			mListening = true;
		}
	}

	public synchronized void stopListeningForNetworkChanges() {
		if (mListening) {
			getActivity().unregisterReceiver(mReceiver);
			mListening = false;
		}
	}

	private class ConnectivityBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String ACTION = intent.getAction();
			if (ACTION.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// Ne traiter que si on écoute
				if (mListening) {
					// A broadcast that lacks the extra defaults to false and is treated as
					// connected.
					final boolean NO_CONNECTIVITY = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
					if (NO_CONNECTIVITY) {
						mState = PzConnectivityManager.State.NOT_CONNECTED;
						MapPageFragment.this.onNetworkDisconnected();
					} else {
						mState = PzConnectivityManager.State.CONNECTED;
						MapPageFragment.this.onNetworkConnected();
					}
				}
			}
		}
	}

	@Override
	public void onPause() {
		// Listeners are removed before super.onPause, reversing the order used in onResume.
		if (LISTEN_FOR_NETWORK_CONNECTION)
			stopListeningForNetworkChanges();
		C2DMReceiver.removeOnPushListener(this);
		super.onPause();
	}

	@Override
	public void onResume() {

		super.onResume();

		// super.onResume comes first, then listeners, then map set-up, so push and network
		// callbacks are active before onRefreshAll loads content.
		C2DMReceiver.addOnPushListener(this);

		if (LISTEN_FOR_NETWORK_CONNECTION)
			startListeningForNetworkChanges(getActivity());
		setUpMapIfNeeded();

	}

	@Override
	public void onLowMemory() {
		// Clears AQuery's cache asynchronously before the default low-memory handling.
		AQUtility.cleanCacheAsync(getActivity());
		super.onLowMemory();
	}

	/**
	 * Inscription ou désinscription aux notifications push
	 */
	public void onPushClick() {
		// Toggles registration: an unregistered device registers, a registered one unregisters.
		// The outcome arrives through OnPushListener callbacks, which reach this fragment only
		// while it is resumed.
		if (!C2DMessaging.isGoogleRegistered(getActivity().getApplicationContext())){			
			C2DMessaging.register(getActivity(), "push-sender@sender.example");
		}else{
			C2DMessaging.unregister(getActivity());
		}
		
	}

	/**
	 * Replace les boutons de positionnement et de zoom de la carte
	 */
	private void resetButtons(){
		
		//Conteneur des boutons de la carte
		ViewGroup viewGroup = ((ViewGroup)((ViewGroup)((ViewGroup)((ViewGroup)this.getView()).getChildAt(0)).getChildAt(0)).getChildAt(1));
		
		//Bouton de positionnement
		View locationButton = viewGroup.getChildAt(0);
		// The button container is found by fixed child indexes of the map view, with the location
		// button at index 0 and the zoom controls at index 2.
		int btCurrentWidth = locationButton.getLayoutParams().width;
		int btCurrentHeight = locationButton.getLayoutParams().height;
	
		//Nouveaux paramètres : en bas à droite
		RelativeLayout.LayoutParams locationButtonLp = new RelativeLayout.LayoutParams(btCurrentWidth, btCurrentHeight);
		// Margin is a fifth of the button width; for example, a width of 100 gives 20 on every
		// side. A WRAP_CONTENT width of -2 gives 0 by integer division.
		int margin = btCurrentWidth/5;
		locationButtonLp.setMargins(margin, margin, margin, margin);
		locationButtonLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		locationButtonLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		
        locationButton.setLayoutParams(locationButtonLp);
	
        //Bouton de zoom
        View zoomButton = viewGroup.getChildAt(2);
		int btzoomCurrentWidth = zoomButton.getLayoutParams().width;
		int btzoomCurrentHeight = zoomButton.getLayoutParams().height;
	
		//Nouveaux paramètres : en haut à droite
		RelativeLayout.LayoutParams zoomButtonLp = new RelativeLayout.LayoutParams(btzoomCurrentWidth, btzoomCurrentHeight);
		// Reuses the location button's margin, but only below the zoom controls.
		zoomButtonLp.setMargins(0, 0, 0, margin);
		zoomButtonLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		zoomButtonLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		
        zoomButton.setLayoutParams(zoomButtonLp);
	}
	
}

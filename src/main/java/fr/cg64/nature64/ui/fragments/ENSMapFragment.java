/*
 * Shows one ENS site's map image, downloaded beforehand and read from disc, with tappable POI
 * markers. The markers can be filtered by POI type and the fragment can hand directions off to
 * Google Maps. onCreateView reads the ENS id and title from the arguments and wires the header
 * buttons. Each onResume reloads the bitmap, sets up Converter with the map's corner coordinates,
 * registers the filter buttons and rebuilds the markers. onPause releases the bitmap. The filter
 * buttons and the selection wheel both edit the shared mFilters list of type ids, and every change
 * re-queries the POIs through updateMap.
 */
package fr.cg64.nature64.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.c2dm.C2DMessaging;
import com.ralrilix.framework.map.PzLocation;
import com.ralrilix.framework.math.PointD;
import com.ralrilix.framework.network.PzImageDownloader;
import com.ralrilix.framework.utils.PzAndroidSystem;
import com.ralrilix.framework.utils.PzLog;

import fr.cg64.nature64.R;
import fr.cg64.nature64.data.QueryManager;
import fr.cg64.nature64.ui.activities.ENSActivity;
import fr.cg64.nature64.ui.map.Converter;
import fr.cg64.nature64.ui.map.MapPOI;
import fr.cg64.nature64.ui.map.MapView;
import fr.cg64.nature64.ui.map.Overlay;
import fr.cg64.nature64.ui.map.Overlay.OnOverlayClickListener;
import fr.cg64.nature64.ui.map.POIOverlay;
import fr.cg64.nature64.ui.views.CheckableImageButton;
import fr.cg64.nature64.ui.views.QuickActionGrid;
import fr.cg64.nature64.ui.views.QuickActionWidget;
import fr.cg64.nature64.ui.views.QuickActionWidget.OnQuickActionClickListener;
import fr.cg64.nature64.ui.views.SelectionWheelButton;
import fr.cg64.nature64.ui.views.SelectionWheelListener;
import fr.cg64.nature64.ui.views.WheelItem;
import fr.cg64.nature64.utils.IconProvider;
import fr.cg64.nature64.utils.UrlProvider;
import fr.cg64.nature64.utils.UtilsNature64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * Acts as the listener for three sources: SelectionWheelListener for the wheel,
 * OnOverlayClickListener for taps on map markers, and OnClickListener for every filter button
 * registered in initFilters.
 */
public class ENSMapFragment extends PageFragment implements SelectionWheelListener, OnOverlayClickListener, OnClickListener
{
	// Constants
	public final static String EXTRA_ENS_ID = "ens_id";
	public final static String EXTRA_ENS_TITLE = "ens_title";
	/**
	 * Passed as the last argument of Converter.initialize in onResume.
	 */
	private final static double MAP_ANGLE = 0.0;
	
	// UI
	private MapView mMap;
	/**
	 * Owned by this fragment: loaded in onResume and recycled in onPause, so it is not usable
	 * between a pause and the next resume.
	 */
	private Bitmap mMapBitmap;
	private ImageView mHeaderLogo;
	private TextView mHeaderTitle;
	private ImageButton mLocationButton, mRouteButton;
	private QuickActionWidget grid;
	
	// Runtime vars
	private double mMapNWLat, mMapNWLng, mMapSELat, mMapSELng;
	/**
	 * Comes from the arguments; shown as the header title and passed on to the favorites and POI
	 * detail calls.
	 */
	private String mTitle;
	
	// Optionnal args
	private String mTitlePref;
	/**
	 * ENS id from the arguments; it keys every QueryManager query in this fragment.
	 */
	private int mID;
	
	// Various vars
	private ArrayList<String> mFilters;
	/**
	 * Maps a POI type id to its display name; only used to build the filter toast text.
	 */
	private HashMap<String, String> mFilterNames;
	private float mCurrentX, mCurrentY, mZoom;
	/**
	 * Cached favorite flag; read once in onCreateView, flipped by quick action 0, and used to pick
	 * the header and quick action icons.
	 */
	private boolean mIsFavorite = false;
	/**
	 * Decode options shared by every map load; an inSampleSize of 2 set after an OutOfMemoryError
	 * stays in place for later onResume loads.
	 */
	private Options opt;
	
	/**
	 * setLayerType exists only from API 11, so the lint check is silenced and the call is guarded
	 * by a version test below.
	 */
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888: a 2000x2000 map takes about
		// 8 MB instead of 16 MB.
		opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		
		View v = inflater.inflate(R.layout.map_fragment, container, false);
					
		// Software rendering for the map on API levels above 10
		if(PzAndroidSystem.getAndroidVersion() > 10)
			v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			
		// Init filters
		mFilters = new ArrayList<String>();
		mFilterNames = QueryManager.getInstance().getPOITypeNames();
		// Only logs each type id and name; the map itself is not changed here.
		Iterator<String> it = mFilterNames.keySet().iterator();
		while(it.hasNext())
		{
			String key = it.next();
			PzLog.d("Filter: " + key + "/" + mFilterNames.get(key));
		}
	
		// Retrieve args
		Bundle args = getArguments();
		// getArguments must not be null; if the id key is missing, getInt returns 0.
		mID = args.getInt(EXTRA_ENS_ID);
		mIsFavorite = QueryManager.getInstance().isFavoriteENS(mID);
		mTitle = args.getString(EXTRA_ENS_TITLE);
		
		// Init UI
		mMap = (MapView) v.findViewById(R.id.main_map);
		// Overlay taps reach onOverlayClickListener and onOverlayBubbleClickListener on this
		// fragment.
		mMap.setOverlayListener(this);
		mHeaderLogo = (ImageView) v.findViewById(R.id.poi_logo);
		mHeaderLogo.setImageResource(IconProvider.getCenterButtonIcon("MAP"));		
		mHeaderTitle = (TextView) v.findViewById(R.id.title);
		mHeaderTitle.setText(R.string.nav_map);	
		mLocationButton = (ImageButton) v.findViewById(R.id.locate_button);
		mRouteButton = (ImageButton) v.findViewById(R.id.route_button);
		mLocationButton.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				PzLog.e("Enabling location");
				mMap.followLocation();
			}
		});
		mRouteButton.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				showDirections();
			}
		});
		
		// onResume calls both of these again, so the header and quick actions are rebuilt every
		// time the page returns.
		initHeader();
		initQuickActions();
		return v;
	}
	
	private void showDirections()
	{
		// 0 is the "not found" value; the Intent is only launched when both coordinates are
		// non-zero.
		float mainEntryLatitude = 0, mainEntryLongitude = 0;
		
		// Find main entry
		ArrayList<String> filter = new ArrayList<String>();
		// Only POIs of type "ENP" are candidates; the log below calls them main entries.
		filter.add("ENP");
		float minDistance = Float.MAX_VALUE;
		float minLat = 0, minLon = 0;
		Cursor c = QueryManager.getInstance().getPOIListFiltered(mID, filter);	
		if(c != null && c.moveToFirst())
		{
			do
			{
				// Measures from the last known device location to each candidate, fetching the
				// LocationManager again for every row.
				float dist = PzLocation.distanceToPOI(PzLocation.getLastKnownLocation(((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE))),
						c.getFloat(c.getColumnIndex("latitude")),
						c.getFloat(c.getColumnIndex("longitude")));
				
				// A strict comparison keeps the first row on ties; with distances 1200, 300 and
				// 800 the second row wins.
				if(dist < minDistance)
				{
					minDistance = dist;
					minLat = c.getFloat(c.getColumnIndex("latitude"));
					minLon = c.getFloat(c.getColumnIndex("longitude"));
				}
			}
			while(c.moveToNext());
			
			mainEntryLatitude = minLat;
			mainEntryLongitude = minLon;
			PzLog.d("Using main entry");
		}
		else
		{
			// In case no main entry available, then we use simple routing to ENS
			c.close();
			// Fallback: the ENS centre coordinates from its detail row.
			c = QueryManager.getInstance().getENSDetail(mID);
			if(c != null && c.moveToFirst())
			{
				mainEntryLatitude = c.getFloat(c.getColumnIndex("latitude"));
				mainEntryLongitude = c.getFloat(c.getColumnIndex("longitude"));
				PzLog.d("No main entry -> using ENS center");
			}
		}
		// Closes whichever cursor is current, either the entry list or the ENS detail.
		c.close();
				
		// Ask Google
		if((mainEntryLatitude != 0) && (mainEntryLongitude != 0))
		{
			// Locale.ENGLISH forces a dot decimal separator, so 43.3 becomes "43.300000" rather
			// than "43,300000" under a French locale, which keeps the URL parseable.
			Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f", mainEntryLatitude, mainEntryLongitude)));
			startActivity(myIntent);
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
					
		initHeader();
		initQuickActions();
		
		// Query ENS info
		Cursor c = QueryManager.getInstance().getENSDetail(mID);
		// Nothing from the map is loaded unless the ENS detail row exists.
		if(c != null && c.moveToFirst())
		{
			System.gc();
			// If no map URL can be built, the locate button is disabled and the method returns
			// early, so initFilters and updateMap are skipped.
			String url =  UrlProvider.getMapURL(c.getString(c.getColumnIndex("map")));
			if(url == null)
			{
				mLocationButton.setEnabled(false);
				c.close();
				return;
			}
			
			try
			{
				mMapBitmap =  PzImageDownloader.getBitmapFromDisc(getActivity(), url, opt);
			}
			catch(OutOfMemoryError e)
			{
				PzLog.e("ENSMapFragment: Out of memory while fetching map bitmap, trying to downsample...");
				try
				{
					// Halves each dimension and quarters the pixel count: a 2000x1600 image
					// decodes as 1000x800.
					opt.inSampleSize = 2;
					mMapBitmap = PzImageDownloader.getBitmapFromDisc(getActivity(), url, opt);
				}
				catch(Exception | OutOfMemoryError z)
				{
					PzLog.e("ENSMapFragment: Out of memory after downsampling map -> aborting");
					// With a null bitmap the map is left unset and Converter is not reinitialized.
					mMapBitmap = null;
				}
			}
			
			if(mMapBitmap != null)
			{
				mMap.setMap(mMapBitmap);
			
				// Columns hold the north-west and south-east corners; PointD takes longitude
				// first, then latitude.
				mMapNWLat = c.getDouble(c.getColumnIndex("map_no_lat"));
				mMapNWLng = c.getDouble(c.getColumnIndex("map_no_lng"));
				mMapSELat = c.getDouble(c.getColumnIndex("map_se_lat"));
				mMapSELng = c.getDouble(c.getColumnIndex("map_se_lng"));
				// Has to run after every reload, because Converter relies on the bitmap's width
				// and height, which change when it is downsampled.
				Converter.getInstance().initialize(getActivity(), new PointD(mMapNWLng, mMapNWLat), new PointD(mMapSELng, mMapSELat), mMapBitmap.getWidth(), mMapBitmap.getHeight(), MAP_ANGLE);
			}
		}
		c.close();
		
		// getView is non-null here because onCreateView has already returned the view.
		initFilters(getView());
		updateMap();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		
		// Stops location tracking and drops map resources so they do not outlive the visible page;
		// onResume rebuilds them.
		mMap.disableLocation();
		mMap.freeResources();
		if(mMapBitmap != null)
			mMapBitmap.recycle();
		System.gc();
	}
	
	private void initFilters(View v)
	{
		// onClick casts each of these views to CheckableImageButton and uses its tag as the type
		// id, so every id here needs such a button with a tag that is a key of mFilterNames.
		v.findViewById(R.id.filter_eco_behaviour).setOnClickListener(this);
		v.findViewById(R.id.filter_ecosystem).setOnClickListener(this);
		v.findViewById(R.id.filter_faune).setOnClickListener(this);
		v.findViewById(R.id.filter_flore).setOnClickListener(this);
		v.findViewById(R.id.filter_geology).setOnClickListener(this);
		v.findViewById(R.id.filter_history).setOnClickListener(this);
		v.findViewById(R.id.filter_info_point).setOnClickListener(this);
		v.findViewById(R.id.filter_leisure).setOnClickListener(this);
		v.findViewById(R.id.filter_main_entry).setOnClickListener(this);
		v.findViewById(R.id.filter_orientation).setOnClickListener(this);
		v.findViewById(R.id.filter_parking).setOnClickListener(this);
		v.findViewById(R.id.filter_pique_nique).setOnClickListener(this);
		v.findViewById(R.id.filter_rando).setOnClickListener(this);
		v.findViewById(R.id.filter_restroom).setOnClickListener(this);
		v.findViewById(R.id.filter_second_entry).setOnClickListener(this);
		v.findViewById(R.id.filter_shed).setOnClickListener(this);
		v.findViewById(R.id.filter_water).setOnClickListener(this);
		v.findViewById(R.id.filter_gestion).setOnClickListener(this);
	}
	
	@Override
	public void initHeader()
	{
		// Back arrow: closes the hosting activity.
		OnClickListener headerLeftClickListener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getActivity().finish();
			}
		};
	
		OnClickListener headerRightClickListener = new OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				((ENSActivity) getActivity()).getHeader().getQuickActionGrid().show(v);
			}
		};
		
		// Both calls differ only in the right-hand icon, which reflects the favorite state.
		if(mIsFavorite)
			mListener.onPageChangedHeader(mTitle, R.drawable.bt_back_ens_list, headerLeftClickListener, true, R.drawable.bt_actions_favorite, headerRightClickListener, true);
		else
			mListener.onPageChangedHeader(mTitle, R.drawable.bt_back_ens_list, headerLeftClickListener, true, R.drawable.bt_actions_not_favorite, headerRightClickListener, true);
	}

	@Override
	public void initFooter()
	{}

	@Override
	public void initQuickActions()
	{
		// Positions follow the addQuickAction order below; position 5 exists only when the push
		// item was added.
		OnQuickActionClickListener quickActionListener = new OnQuickActionClickListener()
		{
			@Override
			public void onQuickActionClicked(QuickActionWidget widget, int position)
			{
				switch(position)
				{
				case 0: // Favorite
					QueryManager.getInstance().changeENSFavoriteStatus(mID, mTitle, !mIsFavorite);
					// The flag is flipped after the new state is saved; the icon then shows the
					// next action (remove or add), and the header is redrawn with the matching
					// icon.
					mIsFavorite = mIsFavorite ? false : true;
					widget.getQuickAction(0).mDrawable = getActivity().getResources().getDrawable((mIsFavorite ? R.drawable.picto_quick_favorite_remove : R.drawable.picto_quick_favorite_add));
					
					initHeader();
					break;
					
				case 1: // Share
					((ENSActivity) getActivity()).shareENS(mID);
					break;
					
				case 2: // Tutorial
					((ENSActivity) getActivity()).displayTutorial(true);
					break;
					
				case 3: // Credits
					((ENSActivity) getActivity()).displayCredits(true);
					break;
				
				case 4: // Newsletter
					((ENSActivity) getActivity()).displayNewsletterPopup();
					break;
				
				case 5: // Push
					onPushClick();
					break;	
				}
			}
		};
		
		// A new grid is built on each call; the push callbacks below reach item 5 through this
		// field.
		grid = new QuickActionGrid(getActivity());
		grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), (mIsFavorite ? R.drawable.picto_quick_favorite_remove : R.drawable.picto_quick_favorite_add), R.string.qa_favorite));
		grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_share, R.string.qa_share));
		grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_tutorial, R.string.qa_tutorial));
		grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_credits, R.string.qa_credits));	
		grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_newsletter, R.string.qa_newsletter));
		
		// The push item is added only on API 8 and above, so index 5 exists only there.
		if(PzAndroidSystem.getAndroidVersion() >= 8)
		{
			// Push managment (OS >= 2.2 only)
			if(!C2DMessaging.isGoogleRegistered(getActivity().getApplicationContext()))
			{
				PzLog.d("C2DM: Device not registered for push");
				grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_alerts_register, R.string.qa_push_config));
			}
			else
			{
				PzLog.d("C2DM: Device already registered for push");
				grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_alerts_unregister, R.string.qa_push_config));
			}
		}
		
		mListener.onPageChangedQuickActions(grid, quickActionListener);
	}
	
	private void updateMap()
	{
		// Markers are rebuilt from scratch on every filter change.
		getPOIs(mFilters);
	}
	
	private void getPOIs(ArrayList<String> Filters)
	{
		// The query uses the mFilters field, restricted to the current ENS.
		Cursor c = QueryManager.getInstance().getPOIListFiltered(mID, mFilters);
		PzLog.w("Count: " +c.getCount());
		ArrayList <Overlay> poiCoords = new ArrayList<Overlay>();
		
		if(c != null && c.moveToFirst())
		{
			// Local options that hide the field; these decode icons at the default config rather
			// than RGB_565.
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			do
			{
				int poiID = c.getInt(c.getColumnIndex("_id"));
				String poiName = c.getString(c.getColumnIndex("name"));
				String poiDescription = c.getString(c.getColumnIndex("description"));
				double poiLatitude = c.getDouble(c.getColumnIndex("latitude"));
				double poiLongitude = c.getDouble(c.getColumnIndex("longitude"));
				String poiType = c.getString(c.getColumnIndex("poi_type_id"));
				String poiPath = c.getString(c.getColumnIndex("path"));
				// The column holds text, so only the exact string "true" counts as true.
				boolean isOriginal = c.getString(c.getColumnIndex("is_original")).equals("true");
				
				PzLog.d("Path for " + poiName + ": " + poiPath);
				MapPOI data = new MapPOI(poiID, poiType, poiName, poiDescription, poiLatitude, poiLongitude, poiPath, isOriginal);
								
				// Do not display POIs with path
				if(!data.hasPath())
				{
					// The same icon resource is decoded twice, once for each bitmap argument of
					// POIOverlay.
					Overlay overlay = new POIOverlay( mMap, data, BitmapFactory.decodeResource(getResources(), IconProvider.getPOIARIcon(poiType), opt),
														  BitmapFactory.decodeResource(getResources(), IconProvider.getPOIARIcon(poiType), opt),
														  this);
					poiCoords.add(overlay);
				}
			}
			while(c.moveToNext());
		}
		// Replaces all markers, even when the list is empty.
		mMap.setPOIs(poiCoords);
		c.close();
	}
	
	@Override
	public ArrayList<WheelItem> getWheelItems()
	{
		ArrayList<WheelItem> wheelItems = new ArrayList<WheelItem>();
		
		Cursor c = QueryManager.getInstance().getPOITypeList(true, true, false);
		if(c != null && c.moveToFirst())
		{
			do
			{
				String id = c.getString(c.getColumnIndex("_id"));
				// The wheel uses getPOIIcon, while the markers use getPOIARIcon.
				Bitmap icon = BitmapFactory.decodeResource(getResources(), IconProvider.getPOIIcon(id));
				String name = c.getString(c.getColumnIndex("name"));
				wheelItems.add(new WheelItem(id, icon, name));
			}
			while(c.moveToNext());
		}
		c.close();
		
		return wheelItems;
	}

	@Override
	public void onSelectionChange(ArrayList<WheelItem> selectedItems)
	{
		// Update the map
		mFilters.clear();
		for(WheelItem i : selectedItems)
		{
			mFilters.add(i.id);
		}
		updateMap();		
	}
	
	@Override
	public void onItemClick(SelectionWheelButton clickedItem)
	{}
	
	@Override
	public void onOverlayClickListener(Overlay overlay)
	{}

	@Override
	public void onOverlayBubbleClickListener(Overlay overlay)
	{
		// The cast holds for markers built in getPOIs, which are all POIOverlay.
		if(overlay != null)
			((ENSActivity) getActivity()).displayPOIDetail(((POIOverlay) overlay).getPOIData().id, mTitle, mID, true);
	}

	@Override
	public void onClick(View v)
	{
		// A checked button adds its tag and an unchecked one removes it; ArrayList.remove drops
		// only the first match, so a type added twice stays active once.
		CheckableImageButton button = (CheckableImageButton) v;
		if(button.isChecked())
			mFilters.add(button.getTag().toString());
		else
			mFilters.remove(button.getTag().toString());
		
		Context c = v.getContext();
		// The toast names the type through mFilterNames, using the same tag as the key.
		Toast t = Toast.makeText(c, (button.isChecked() ? c.getString(R.string.filter_activated, mFilterNames.get(button.getTag().toString())) : c.getString(R.string.filter_deactivated, mFilterNames.get(button.getTag().toString()))), Toast.LENGTH_SHORT);
		t.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0);
		t.show();
		
		updateMap();
	}
	
	/** Callbacks for C2DM ********************************************************************************/
	@Override
	public void onPushRegistered()
	{
		// Index 5 is the push item, present only when the API 8 branch of initQuickActions added
		// it.
		grid.getQuickAction(5).mDrawable = getActivity().getResources().getDrawable(R.drawable.picto_quick_alerts_unregister);
		UtilsNature64.displayPushToast(getActivity(), R.string.notification_register_ok);
	}
	
	@Override
	public void onPushRegistrationError()
	{
		UtilsNature64.displayPushToast(getActivity(), R.string.notification_register_error);
	}
	
	@Override
	public void onPushUnregistered()
	{
		// Switches item 5 back to the register icon after unregistering.
		grid.getQuickAction(5).mDrawable = getActivity().getResources().getDrawable(R.drawable.picto_quick_alerts_register);
		UtilsNature64.displayPushToast(getActivity(), R.string.notification_unregister_ok);
	}
	
	@Override
	public void onPushUnregistrationError()
	{
		UtilsNature64.displayPushToast(getActivity(), R.string.notification_unregister_error);
	}
	/***********************************************************************************************************/
}

/*
 * Shows the detail page of one ENS whose id arrives in the fragment arguments. onCreateView binds
 * the views, fillDetails reads the text fields, favorite flag and images through QueryManager, and
 * initFooter hands the navigation wheel items to mListener. onResume rebuilds the header and the
 * quick-action grid, and both depend on mIsFavorite, so fillDetails must have run first. The route
 * button opens directions to the nearest row of one POI type, or to the ENS centre; the upload
 * button starts the camera and later offers to mail the photo; wheel clicks open ENSActivity
 * screens. C2DMReceiver push callbacks update the push quick action.
 */
package fr.cg64.nature64.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.c2dm.C2DMessaging;
import com.ralrilix.framework.map.PzLocation;
import com.ralrilix.framework.utils.PzAndroidSystem;
import com.ralrilix.framework.utils.PzLog;
import com.ralrilix.framework.utils.PzMail;
import com.ralrilix.framework.utils.PzUI;
import com.ralrilix.framework.view.PzPageIndicator;
import com.ralrilix.framework.view.PzPagedView;

import fr.cg64.nature64.R;
import fr.cg64.nature64.c2dm.C2DMReceiver;
import fr.cg64.nature64.data.QueryManager;
import fr.cg64.nature64.data.model.CG64Image;
import fr.cg64.nature64.ui.activities.ENSActivity;
import fr.cg64.nature64.ui.adapters.ImageAdapter;
import fr.cg64.nature64.ui.adapters.ImagesSwipeAdapter;
import fr.cg64.nature64.ui.views.QuickActionGrid;
import fr.cg64.nature64.ui.views.QuickActionWidget;
import fr.cg64.nature64.ui.views.SelectionWheel;
import fr.cg64.nature64.ui.views.SelectionWheelButton;
import fr.cg64.nature64.ui.views.SelectionWheelListener;
import fr.cg64.nature64.ui.views.WheelItem;
import fr.cg64.nature64.utils.IconProvider;
import fr.cg64.nature64.utils.TrackingUtils;
import fr.cg64.nature64.utils.UtilsNature64;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Details of an ENS
 * 
 */
public class ENSDetailFragment extends PageFragment implements SelectionWheelListener {

	/***
	 * CONSTANTS
	 */
	public static final String ENS_ID = "ens_id";

	/***
	 * VARIABLES
	 */
	private int mID;
	/**
	 * Set by fillDetails from the "name" column and only if the detail query returns a row; used
	 * as the header title, tracking label and mail text, and passed to ENSActivity screens.
	 */
	private String mTitle;
	/**
	 * Loaded from the is_favorite column and flipped by quick action 0; it chooses both the
	 * header's right icon and the favorite action's icon.
	 */
	private boolean mIsFavorite = false;
	/**
	 * Raw strings from the detail row; a null value, the literal text "null" or a blank value
	 * hides the matching title and value views.
	 */
	private String mCity;
	private String mLeisure;
	private String mRules;
	private String mOpening;
	/**
	 * Kept as strings because they are only inserted into the photo mail text; showDirections
	 * reads its coordinates from the database again.
	 */
	private String mLat;
	private String mLong;
	//camera
	private static final int CAMERA_PIC_REQUEST = 0;
	/**
	 * Static, so the photo file, path and URI are shared by all instances; onPhotoClick sets all
	 * three before launching the camera, and onActivityResult attaches mPictureURI to the mail.
	 */
	public static File mPictureFile;
	public static String mPicturePath; //externalStorage
	public static Uri mPictureURI;
	
	/***
	 * VIEWS
	 */
	private PzPagedView mPhotoPager;
	private ImageView mShadow;
	private PzPageIndicator mPageIndicator;
	private TextView mTitleTV;
	private ImageButton mUploadBT;
	private ImageButton mRouteBT;
	private ImageView mLens;
	private TextView mDescriptionTV;
	private TextView mCityTitleTV;
	private TextView mCityTV;
	private TextView mLeisureTitleTV;
	private TextView mLeisureTV;
	private TextView mRulesTitleTV;
	private TextView mRulesTV;
	private TextView mOpeningTitleTV;
	private TextView mOpeningTV;
	/**
	 * Rebuilt by initQuickActions on each resume; the push callbacks change its entry at index 5,
	 * which exists only when the push item was added on Android version 8 or later.
	 */
	private QuickActionWidget grid;

	/***
	 * METHODS
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views must be bound before fillDetails runs, because it writes into them and hides the
		// empty ones; the fragment also registers itself as a push listener here.
		View v = inflater.inflate(R.layout.ens_detail_fragment, container, false);

		// Listeners
		C2DMReceiver.addOnPushListener(this);
		
		// Init views
		mPhotoPager = (PzPagedView) v.findViewById(R.id.photo_pager);
		mShadow = (ImageView) v.findViewById(R.id.photo_pager_shadow);
		mPageIndicator = (PzPageIndicator) v.findViewById(R.id.page_indicator);
		mLens = (ImageView) v.findViewById(R.id.lens);
		mTitleTV = (TextView) v.findViewById(R.id.title);
		mTitleTV.setText(R.string.ens_detail_title);
		mDescriptionTV = (TextView) v.findViewById(R.id.description);
		mUploadBT = (ImageButton) v.findViewById(R.id.upload_button);
		mRouteBT = (ImageButton) v.findViewById(R.id.route_button);
		mCityTitleTV = (TextView) v.findViewById(R.id.city_title);
		mCityTV = (TextView) v.findViewById(R.id.city);
		mLeisureTitleTV = (TextView) v.findViewById(R.id.leisure_title);
		mLeisureTV = (TextView) v.findViewById(R.id.leisure);
		mRulesTitleTV = (TextView) v.findViewById(R.id.rules_title);
		mRulesTV = (TextView) v.findViewById(R.id.rules);
		mOpeningTitleTV = (TextView) v.findViewById(R.id.opening_title);
		mOpeningTV = (TextView) v.findViewById(R.id.opening);
		
		//Listeners
		mUploadBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPhotoClick();
			}
		});
		mRouteBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDirections();
			}
		});
		
		// Set header height
		PzUI.resizeHeader(getActivity(), 1.5217391F, mPhotoPager);	
		
		// fillDetails sets mID, mTitle and mIsFavorite, which the wheel handlers, showDirections
		// and the header built in onResume all rely on.
		fillDetails();	
		initFooter();
		
		return v;
	}
	
	/**
	 * Header and quick actions are rebuilt on every resume so that their favorite icons and the
	 * push item match the current state.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		initHeader();		
		initQuickActions();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Removes the push listener that onCreateView registered.
		C2DMReceiver.removeOnPushListener(this);
	}
	
	/**
	 * Request directions to the nearest main entry of the ENS, or to the ENS center if there is none
	 */
	private void showDirections(){
		
		//tracking
		TrackingUtils.trackPage(TrackingUtils.ENS_ITINERARY, String.valueOf(mID), mTitle);
		
		// Zero coordinates mean no destination was found: if neither the POI query nor the detail
		// query yields a row, both stay 0 and no intent is started.
		float mainEntryLatitude = 0;
		float mainEntryLongitude = 0;
		
		//get the main entry for the ENS
		ArrayList<String> filter = new ArrayList<String>();
		// Only POIs of type "ENP" are queried; the code treats them as the main entries.
		filter.add("ENP");
		// Starting at Float.MAX_VALUE lets the first row's distance replace it; a later row wins
		// only if strictly closer, so ties keep the earlier row. Example: distances 1200, 800, 800
		// select the second row.
		float minDistance = Float.MAX_VALUE;
		float minLat = 0;
		float minLon = 0;
		Cursor c = QueryManager.getInstance().getPOIListFiltered(mID, filter);
		if (c != null && c.moveToFirst()) {
			do {
								
				// The last known device location is read again for each row and passed with that
				// row's coordinates to PzLocation.distanceToPOI.
				LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
				Location currentLocation = PzLocation.getLastKnownLocation(locationManager);
				
				float dist = PzLocation.distanceToPOI(currentLocation, c.getFloat(c.getColumnIndex("latitude")), c.getFloat(c.getColumnIndex("longitude")));
				
				if (dist < minDistance){
					minDistance = dist;
					minLat = c.getFloat(c.getColumnIndex("latitude"));
					minLon = c.getFloat(c.getColumnIndex("longitude"));
				}
			} while (c.moveToNext());
			
			mainEntryLatitude = minLat;
			mainEntryLongitude = minLon;
			PzLog.d("Using main entry");
			
		} else {
			//no main entry -> get ENS center
			if (c != null) {
				// The empty POI cursor is closed before c is reassigned to the detail query;
				// otherwise it would be left open.
				c.close();
			}
			c = QueryManager.getInstance().getENSDetail(mID);
			if (c != null && c.moveToFirst()) {
				mainEntryLatitude =  c.getFloat(c.getColumnIndex("latitude"));
				mainEntryLongitude =  c.getFloat(c.getColumnIndex("longitude"));
				PzLog.d("No main entry -> using ENS center");
			}
		}
		// Closes whichever cursor c holds at this point.
		c.close();
		
		if (mainEntryLatitude != 0 && mainEntryLongitude != 0){
			//get directions from current position to location
			Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW,
		            Uri.parse(String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f", mainEntryLatitude, mainEntryLongitude)));
			// The destination was formatted with Locale.ENGLISH so %f uses a dot: 43.3 becomes
			// 43.300000 rather than 43,300000 under a French locale, which would break the
			// coordinate pair.
			startActivity(myIntent);
		}
		
	}
	
	
	/**
	 * The left button finishes the activity. The right button shows the grid held by ENSActivity's
	 * header, so the host activity must be an ENSActivity.
	 */
	@Override
	public void initHeader() {
		//Back
		View.OnClickListener headerLeftClickListener = new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		};
		
		//Quick actions
		View.OnClickListener headerRightClickListener = new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				((ENSActivity) getActivity()).getHeader().getQuickActionGrid().show(v);
			}
		};
		
		// Both calls pass the same arguments except the right icon, which mIsFavorite selects.
		if (mIsFavorite){
			mListener.onPageChangedHeader(mTitle, R.drawable.bt_back_ens_list, headerLeftClickListener, true, R.drawable.bt_actions_favorite, headerRightClickListener, true);
		} else {
			mListener.onPageChangedHeader(mTitle, R.drawable.bt_back_ens_list, headerLeftClickListener, true, R.drawable.bt_actions_not_favorite, headerRightClickListener, true);
		}
	}
	
	/**
	 * Sends the items built by getWheelItems to mListener with the REGULAR wheel type; it is
	 * called once, from onCreateView.
	 */
	@Override
	public void initFooter() {
		mListener.onPageChangedWheel(getWheelItems(), SelectionWheel.WheelType.REGULAR);
	}
	
	/**
	 * The positions handled by the listener follow the order of the addQuickAction calls below: 0
	 * favorite, 1 share, 2 tutorial, 3 credits, 4 newsletter, and 5 push when that item is
	 * present.
	 */
	@Override
	public void initQuickActions() {
		QuickActionWidget.OnQuickActionClickListener quickActionListener = new QuickActionWidget.OnQuickActionClickListener() {
			@Override
			public void onQuickActionClicked(QuickActionWidget widget, int position) {
				switch (position){
					case 0: //favorite
						// The new status !mIsFavorite is written before the field flips, so the
						// database and the field agree afterwards; the action icon then offers the
						// opposite action and initHeader swaps the header icon.
						QueryManager.getInstance().changeENSFavoriteStatus(mID, mTitle, !mIsFavorite);
						mIsFavorite = mIsFavorite ? false : true;
						widget.getQuickAction(0).mDrawable = getActivity().getResources().getDrawable( mIsFavorite ? R.drawable.picto_quick_favorite_remove :  R.drawable.picto_quick_favorite_add);
						initHeader();
										
						break;
					case 1: //share
						((ENSActivity) getActivity()).shareENS(mID);
						
						break;
					case 2: //tutorial
						((ENSActivity) getActivity()).displayTutorial(true);
						break;
					case 3: //credits
						((ENSActivity) getActivity()).displayCredits(true);
						break;
					case 4: //newsletters
						((ENSActivity) getActivity()).displayNewsletterPopup();
						break;					
					case 5: //push			
						onPushClick();
						
						break;
				} //case	
			}
		};
		
		// A new grid replaces the old one on each call; the favorite item shows the remove icon
		// when the ENS is already a favorite, and the add icon otherwise.
		grid = new QuickActionGrid(getActivity());
		grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), mIsFavorite ? R.drawable.picto_quick_favorite_remove :  R.drawable.picto_quick_favorite_add, R.string.qa_favorite));
		grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_share, R.string.qa_share));
		grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_tutorial, R.string.qa_tutorial));
		grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_credits, R.string.qa_credits));
		grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_newsletter, R.string.qa_newsletter));
		
		//Register/Unregister for push if android version supports it
		if (PzAndroidSystem.getAndroidVersion() >= 8){
			// On version 8 or later a sixth item is appended whose icon depends on whether
			// C2DMessaging reports the device as registered; below 8 the grid has five items and
			// position 5 never occurs.
			if (!C2DMessaging.isGoogleRegistered(getActivity().getApplicationContext())){
				//Push not registered
				PzLog.d("C2DM: Device not registered for push");
				grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_alerts_register, R.string.qa_push_config));
			} else {
				//Push registered
				PzLog.d("C2DM: Device already registered for push");
				grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_alerts_unregister, R.string.qa_push_config));
			}
		}
		// Hands the grid and its click listener to mListener.
		mListener.onPageChangedQuickActions(grid, quickActionListener);
	}
	
	
	/**
	 * Get the ENS details and Pictures from DB to fill the views
	 */
	private void fillDetails(){
		
		// If the arguments lack ENS_ID, getInt returns 0. The method then loads the detail row,
		// fills the texts, hides empty sections, and finally sets up the photo pager.
		mID = getArguments().getInt(ENS_ID);
			   
        Cursor c = QueryManager.getInstance().getENSDetail(mID);
        if (c != null && c.moveToFirst()){
        	mTitle = c.getString(c.getColumnIndex("name"));
	    	mDescriptionTV.setText(c.getString(c.getColumnIndex("description")));
	    	mCity = c.getString(c.getColumnIndex("city"));
	    	mLeisure = c.getString(c.getColumnIndex("leisure"));
	    	mRules = c.getString(c.getColumnIndex("rules"));
	    	mOpening = c.getString(c.getColumnIndex("opening"));
	    	mLat = c.getString(c.getColumnIndex("latitude"));
            mLong = c.getString(c.getColumnIndex("longitude"));
	    	
	    	//Set and show/hide attributes
	    	if (mCity != null && !mCity.equals("null") && !mCity.trim().equals("")){
	    		mCityTV.setText(mCity);
	    	} else {
	    		mCityTitleTV.setVisibility(View.GONE);
	    		mCityTV.setVisibility(View.GONE);
	    	}
	    	
	    	if (mLeisure != null && !mLeisure.equals("null") && !mLeisure.trim().equals("")){
	    		mLeisureTV.setText(mLeisure);
	    	} else {
	    		mLeisureTitleTV.setVisibility(View.GONE);
	    		mLeisureTV.setVisibility(View.GONE);
	    	}
	    	
	    	if (mRules != null && !mRules.equals("null") && !mRules.trim().equals("")){
	    		mRulesTV.setText(mRules);
	    	} else {
	    		mRulesTitleTV.setVisibility(View.GONE);
	    		mRulesTV.setVisibility(View.GONE);
	    	}
	    	
	    	if (mOpening != null && !mOpening.equals("null") && !mOpening.trim().equals("")){
	    		mOpeningTV.setText(mOpening);
	    	} else {
	    		mOpeningTitleTV.setVisibility(View.GONE);
	    		mOpeningTV.setVisibility(View.GONE);
	    	}
	    	
	    	// Any non-zero is_favorite value counts as a favorite.
	    	int isFav = c.getInt(c.getColumnIndex("is_favorite")); 
	    	mIsFavorite = (isFav != 0);
        }
        c.close();
        
    
        /**
         * Initialize photo pager
         */
        
        //Get images
        ArrayList<CG64Image> images = QueryManager.getInstance().getENSImages(mID);
        
        //Init content		
		if (images.size() > 0){
			//ENS has photos
			mPhotoPager.setOnPageChangeListener(new PzPagedView.OnPagedViewChangeListener() {				
				@Override
				public void onStopTracking(PzPagedView pagedView) {
				}			
				@Override
				public void onStartTracking(PzPagedView pagedView) {
				}				
				@Override
				public void onPageChanged(PzPagedView pagedView, int previousPage, int newPage) {
					// Keeps the page indicator's active dot in step with the pager as the user
					// swipes.
					mPageIndicator.setActiveDot(newPage);							
				}
			});
			
		} else {
			//No photo available -> hide view
			mPhotoPager.setVisibility(View.GONE);
			// With no images, the pager and its shadow, indicator and lens are all hidden.
			mShadow.setVisibility(View.GONE);
			mPageIndicator.setVisibility(View.GONE);
			mLens.setVisibility(View.GONE);
		}
		
		// The adapter is attached even when the list is empty; the dot count follows the adapter's
		// count and the active dot starts at the pager's current page.
		ImageAdapter mAdapter = new ImageAdapter(ImagesSwipeAdapter.ImageType.POI, images, true, ImageView.ScaleType.CENTER_CROP);
		mPhotoPager.setAdapter(mAdapter);
		
		mPageIndicator.setDotCount(mAdapter.getCount());
		mPageIndicator.setDotType(0);
		mPageIndicator.setActiveDot(mPhotoPager.getCurrentPage());
		
    }
	
	/***
	 * CAMERA
	 */
	//Upload a photo button
	public void onPhotoClick() {
        //Launch camera app
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //Create a new file on the external storage
        mPictureFile =  new File(Environment.getExternalStorageDirectory(), "nature64-" + System.currentTimeMillis() + ".jpg");
        // The file name uses the current time in milliseconds, giving nature64-<millis>.jpg in
        // external storage; its URI is passed as EXTRA_OUTPUT so the camera app writes the picture
        // to that file.
        mPicturePath= mPictureFile.getAbsolutePath();
        mPictureURI = Uri.fromFile(mPictureFile);
        
        //Display the file's path to check
        PzLog.e("Path:"+ mPicturePath.toString());
        PzLog.e("URI:"+ mPictureURI.toString());
        
        //Set the picture output file
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPictureURI );
        // CAMERA_PIC_REQUEST lets onActivityResult recognise this result.
        startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
    }
	
	//Onclick ok for the photo
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
        // Only a successful result for this request opens the dialog; other request codes or a
        // cancelled capture do nothing. The dialog is not cancelable, so the user must choose yes
        // or no.
        if (requestCode == CAMERA_PIC_REQUEST && resultCode == Activity.RESULT_OK  ) { 
        	//Display a popup asking if the user wants to send his photo by mail
        	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        	builder.setMessage(R.string.send_photo_title)
        	       .setCancelable(false)
        	       .setPositiveButton(getText(R.string.send_photo_yes), new DialogInterface.OnClickListener() {
        	           @Override
        	           public void onClick(DialogInterface dialog, int id) {
        	               
        	        	    // The mail body is built from mTitle, mLat and mLong; the picture is
        	        	    // attached through the mPictureURI set in onPhotoClick.
        	        	    String description = getString(R.string.send_photo_mail_content,mTitle,mLat, mLong);
        	        	   	PzMail.sendMailWithAttachment(getActivity(), "photos@mailbox.example", getString(R.string.send_photo_mail_title), description, mPictureURI, R.string.send_photo_mail );
        	           }
        	       })
        	       .setNegativeButton(getText(R.string.send_photo_no), new DialogInterface.OnClickListener() {
        	           @Override
        	           public void onClick(DialogInterface dialog, int id) {
        	                dialog.cancel();
        	           }
        	       });
        	AlertDialog alert = builder.create();
        	alert.show();
        } 
    } 

	/**
	 * Wheel selection changes are ignored; only clicks handled in onItemClick have an effect.
	 */
	@Override
	public void onSelectionChange(ArrayList<WheelItem> selectedItems) {
		// Nothing to do here
	}

	/**
	 * Four wheel ids open fixed ENSActivity screens ("INF" calls displayENSDetail with this id).
	 * Every other id from getWheelItems (FAU, FLO, HAB, HIS, ECO, GES, GEO) is treated as a POI
	 * type.
	 */
	@Override
	public void onItemClick(SelectionWheelButton clickedItem) {
		String poiType = clickedItem.getItem().id;
    	
    	if (poiType.equals("INF")){
    		//Display information
			((ENSActivity) getActivity()).displayENSDetail(mID, true);
    	} else if (poiType.equals("AGE")){
    		//Agenda
			((ENSActivity) getActivity()).displayENSAgenda(mID, true);
    	} else if (poiType.equals("AR")){
    		//Augmented Reality
			((ENSActivity) getActivity()).displayAR(mID, mTitle, true);
		} else if (poiType.equals("MAP")){
			//Map
			((ENSActivity) getActivity()).displayENSMap(mID, mTitle, true);
    	} else {
    		//Display the correspondent POI list
    		Cursor c = QueryManager.getInstance().getPOIList(mID, poiType);
    		// The cursor serves only to count rows: zero rows show a toast, otherwise ENSActivity
    		// shows the list; a null cursor does nothing.
    		if (c != null){
    			if (c.getCount() == 0){
    				//No POI in category -> display Toast
    				Toast.makeText(getActivity(), R.string.nav_no_poi_in_category, Toast.LENGTH_SHORT).show();
    			} else {
    				//If POIs exists display list
    				((ENSActivity) getActivity()).displayPOIList(mID, poiType, true);
    			}
    			c.close();
    		}
    	}
	}

	/**
	 * Builds eleven items; each icon comes from IconProvider.getPOIIcon and is decoded with the
	 * shared purgeable options. The ids must match the strings tested in onItemClick.
	 */
	@Override
	public ArrayList<WheelItem> getWheelItems() {
		ArrayList<WheelItem> wheelItems = new ArrayList<WheelItem>();		
		BitmapFactory.Options opt = new BitmapFactory.Options();
		
		//Let the system purge the decoded bitmaps when memory is needed
		opt.inPurgeable = true;
		opt.inInputShareable = true;		
		
		wheelItems.add(new WheelItem("AR", BitmapFactory.decodeResource(getResources(), IconProvider.getPOIIcon("AR"), opt), getString(R.string.nav_ar)));
		wheelItems.add(new WheelItem("MAP", BitmapFactory.decodeResource(getResources(), IconProvider.getPOIIcon("MAP"), opt), getString(R.string.nav_map)));		
		wheelItems.add(new WheelItem("FAU", BitmapFactory.decodeResource(getResources(), IconProvider.getPOIIcon("FAU"), opt), getString(R.string.nav_faune)));
		wheelItems.add(new WheelItem("FLO", BitmapFactory.decodeResource(getResources(), IconProvider.getPOIIcon("FLO"), opt), getString(R.string.nav_flore)));
		wheelItems.add(new WheelItem("HAB", BitmapFactory.decodeResource(getResources(), IconProvider.getPOIIcon("HAB"), opt), getString(R.string.nav_ecosystem)));
		wheelItems.add(new WheelItem("HIS", BitmapFactory.decodeResource(getResources(), IconProvider.getPOIIcon("HIS"), opt), getString(R.string.nav_history)));
		wheelItems.add(new WheelItem("ECO", BitmapFactory.decodeResource(getResources(), IconProvider.getPOIIcon("ECO"), opt), getString(R.string.nav_ecocitoyen)));
		wheelItems.add(new WheelItem("GES", BitmapFactory.decodeResource(getResources(), IconProvider.getPOIIcon("GES"), opt), getString(R.string.nav_gestion)));
		wheelItems.add(new WheelItem("GEO", BitmapFactory.decodeResource(getResources(), IconProvider.getPOIIcon("GEO"), opt), getString(R.string.nav_geology)));
		wheelItems.add(new WheelItem("INF", BitmapFactory.decodeResource(getResources(), IconProvider.getPOIIcon("INF"), opt), getString(R.string.nav_information)));
		wheelItems.add(new WheelItem("AGE", BitmapFactory.decodeResource(getResources(), IconProvider.getPOIIcon("AGE"), opt), getString(R.string.nav_agenda)));
		
		return wheelItems;
	}
	
	
	/***
	 * C2DM
	 */	
	@Override
	public void onPushRegistered() {
		//Change menu item icon and display Toast
		grid.getQuickAction(5).mDrawable =  getActivity().getResources().getDrawable(R.drawable.picto_quick_alerts_unregister);
		// Index 5 in grid now shows the unregister icon, then a toast confirms; this requires grid
		// to have been built with the push item.
		UtilsNature64.displayPushToast(getActivity(), R.string.notification_register_ok);
	}
	
	@Override
	public void onPushRegistrationError() {
		//Display Toast
		UtilsNature64.displayPushToast(getActivity(), R.string.notification_register_error);
	}

	/**
	 * Mirrors onPushRegistered: it resets index 5 to the register icon and shows the unregister
	 * toast.
	 */
	@Override
	public void onPushUnregistered() {
		//Change menu item icon and display Toast
		grid.getQuickAction(5).mDrawable =  getActivity().getResources().getDrawable(R.drawable.picto_quick_alerts_register);
		UtilsNature64.displayPushToast(getActivity(), R.string.notification_unregister_ok);
	}
	
	@Override
	public void onPushUnregistrationError() {
		//Display Toast
		UtilsNature64.displayPushToast(getActivity(), R.string.notification_unregister_error);
	}
	
}

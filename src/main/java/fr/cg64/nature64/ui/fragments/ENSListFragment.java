/*
 * Lists ENS rows from QueryManager sorted by "distance asc", narrowed by a favorites toggle and by
 * tag ids chosen on a multi-choice selection wheel, and wires the shared header, footer and
 * quick-action grid of MainActivity. Every filter change calls updateList, which rebuilds the
 * static adapter and then re-derives the visibility of the download-all and update-all buttons.
 * onResume registers a local broadcast receiver, GPS and network location updates and the adapter
 * listener, and onPause removes all three. Location fixes rewrite stored distances and requery,
 * while download, update and remove callbacks from the adapter re-evaluate the buttons.
 */
package fr.cg64.nature64.ui.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.c2dm.C2DMessaging;
import com.ralrilix.framework.utils.PzAndroidSystem;
import com.ralrilix.framework.utils.PzLog;

import fr.cg64.nature64.R;
import fr.cg64.nature64.data.ENS;
import fr.cg64.nature64.data.ENSDownloaderService;
import fr.cg64.nature64.data.QueryManager;
import fr.cg64.nature64.ui.activities.MainActivity;
import fr.cg64.nature64.ui.adapters.ENSCursorAdapter;
import fr.cg64.nature64.ui.views.QuickActionGrid;
import fr.cg64.nature64.ui.views.QuickActionWidget;
import fr.cg64.nature64.ui.views.SelectionWheel;
import fr.cg64.nature64.ui.views.SelectionWheelButton;
import fr.cg64.nature64.ui.views.SelectionWheelListener;
import fr.cg64.nature64.ui.views.WheelItem;
import fr.cg64.nature64.utils.ENSListListener;
import fr.cg64.nature64.utils.IconProvider;
import fr.cg64.nature64.utils.UtilsNature64;

import java.util.ArrayList;
import java.util.Stack;

public class ENSListFragment extends PageListFragment implements SelectionWheelListener, LocationListener, ENSListListener{

	/**
	 * Tag ids from the selection wheel, passed to every getENSList query; created empty in
	 * onCreateView, so it must exist before onResume first calls updateList.
	 */
	private ArrayList<String> mFilters;
	private ListView mListView;
	/**
	 * Static, so it is shared by every instance of this fragment and is replaced by a new adapter
	 * on each updateList call; callers of getAdapter see whichever adapter was built last.
	 */
	public static ENSCursorAdapter mAdapter;
	private LocationManager mLocationManager;
	private TextView mNoDataTV;
	private Cursor cursor;
	/**
	 * Toggled by the header's left button; true restricts each getENSList query to favorites.
	 */
	private boolean showFavorite = false;
	private RefreshBroadcastReceiver receiver = null;
	private ImageButton downloadAllImageButton;
	private ImageButton updateAllImageButton;
	/**
	 * Built in initQuickActions; the push callbacks later swap the icon of its entry at index 4.
	 */
	private QuickActionWidget grid;

	@Override
	public void initHeader() {
		// SET HEADER STUFF
		View.OnClickListener headerLeftClickListener = new View.OnClickListener() {
			// Flips the favorites filter, reloads the list, then shows the selected or plain
			// filter icon to match the new state.
			public void onClick(View v) {
				showFavorite = !showFavorite;
				updateList();
				((ImageButton) v).setImageResource(showFavorite?R.drawable.bt_filter_favorites_selected : R.drawable.bt_filter_favorites);
			}
		};
		View.OnClickListener headerRightClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				((MainActivity)getActivity()).getHeader().getQuickActionGrid().show(v);
			}
		};

		// Registers the page title, the favorites button with its click handler and the actions
		// button that opens the activity's quick-action grid.
		mListener.onPageChangedHeader(getString(R.string.main_title), R.drawable.bt_filter_favorites, headerLeftClickListener, true,
				R.drawable.bt_actions, headerRightClickListener, true);
	}

	@Override
	public void initFooter() {
		// SET FOOTER STUFF

		View.OnClickListener footerLeftClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				((MainActivity)getActivity()).displayMainAgenda(true);
			}
		};
		View.OnClickListener footerRightClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				((MainActivity)getActivity()).displayMainMap(true);
			}
		};
		// Footer left opens the agenda and right opens the map, both through MainActivity.
		mListener.onPageChangedFooter(R.drawable.bt_agenda, getString(R.string.footer_agenda), footerLeftClickListener, true,
				R.drawable.bt_map, getString(R.string.footer_map), footerRightClickListener, true, R.drawable.picto_filter, true);
		((MainActivity)getActivity()).showFooter(true);

		// The wheel is filled from getWheelItems and set to multi-choice, so onSelectionChange can
		// receive several tags at once.
		mListener.onPageChangedWheel(getWheelItems(), SelectionWheel.WheelType.MULTICHOICE);

	}

	@Override
	public void initQuickActions() {

		// SET QUICK ACTIONS
		QuickActionWidget.OnQuickActionClickListener quickActionListener = new QuickActionWidget.OnQuickActionClickListener() {
			public void onQuickActionClicked(QuickActionWidget widget, int position) {
				// Positions follow the order in which actions are added below; position 4 exists
				// only when the push entry was added (Android version 8 or higher).
				switch(position){
				case 0: ((MainActivity)getActivity()).shareApplication();
				break;
				case 1: ((MainActivity)getActivity()).displayTutorial(true);
				break;
				case 2: ((MainActivity)getActivity()).displayCredits(true);
				break;
				case 3: ((MainActivity)getActivity()).displayNewsletterPopup();
				break;
				case 4: onPushClick();
				break;
				}
			}
		};
		grid = new QuickActionGrid(getActivity());
		// the order here of QA addition determines the order of appearance!!!
		grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_share, R.string.qa_share));
		grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_tutorial, R.string.qa_tutorial));
		grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_credits, R.string.qa_credits));
		grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_newsletter, R.string.qa_newsletter));
		// The push entry is added only on Android version 8 and up; its icon shows register or
		// unregister according to the current C2DM registration.
		if(PzAndroidSystem.getAndroidVersion() >= 8){
			if(!C2DMessaging.isGoogleRegistered(getActivity().getApplicationContext())){
				PzLog.d("C2DM: Device not registered for push");
				grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_alerts_register, R.string.qa_push_config));
			}else{
				PzLog.d("C2DM: Device already registered for push");
				grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_alerts_unregister, R.string.qa_push_config));
			}
		}

		// Hands the grid and its click handler to the listener, which links positions to the
		// switch above.
		mListener.onPageChangedQuickActions(grid, quickActionListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ens_list_fragment, container, false);
		mListView = (ListView) v.findViewById(android.R.id.list);
		mNoDataTV = (TextView) v.findViewById(R.id.no_data);

		downloadAllImageButton = (ImageButton) v.findViewById(R.id.downloadAllButton);
		updateAllImageButton = (ImageButton) v.findViewById(R.id.updateAllButton);

		downloadAllImageButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getResources().getString(R.string.information));
				builder.setMessage(getResources().getString(R.string.ens_list_dialog_download_all_message));
				builder.setCancelable(true);
				builder.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// A value other than -1 means a download is already running, so the user
						// gets an information dialog and no new batch is started.
						if(mAdapter.getDownloadingENS() != -1){
							AlertDialog.Builder tmpBuilder = new AlertDialog.Builder(getActivity());
							tmpBuilder.setTitle(getResources().getString(R.string.ens_alert_information));
							tmpBuilder.setMessage(getResources().getString(R.string.ens_already_downloading));
							tmpBuilder.setCancelable(true);
							tmpBuilder.setNegativeButton(R.string.ens_list_dialog_ok,
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
							AlertDialog alert = tmpBuilder.create();
							alert.show();
						}else{
							// Holds cursor positions, not column values; pushing rows last to
							// first leaves position 0, the nearest row, on top of the stack, where
							// a pop takes it first.
							Stack<Integer> ensIDsQueue = new Stack<Integer>();
							// Runs the same query as the displayed list, so the positions match
							// the adapter's rows as long as the filters have not changed.
							Cursor mCursor = QueryManager.getInstance().getENSList(showFavorite,"distance asc", mFilters);
							// Start past the last row so the loop visits every row, last to first
							mCursor.moveToPosition(mCursor.getCount());
							while (mCursor.moveToPrevious()) {
								ensIDsQueue.add(mCursor.getPosition());
							}
							mCursor.close();
							mAdapter.downloadAllEns(ensIDsQueue);
						}
					}
				});
				builder.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		updateAllImageButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getResources().getString(R.string.information));
				builder.setMessage(getResources().getString(R.string.ens_list_dialog_update_all_message));
				builder.setCancelable(true);
				builder.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Same guard as download-all: only one batch may run at a time.
						if(mAdapter.getDownloadingENS() != -1){
							AlertDialog.Builder tmpBuilder = new AlertDialog.Builder(getActivity());
							tmpBuilder.setTitle(getResources().getString(R.string.ens_alert_information));
							tmpBuilder.setMessage(getResources().getString(R.string.ens_already_downloading));
							tmpBuilder.setCancelable(true);
							tmpBuilder.setNegativeButton(R.string.ens_list_dialog_ok,
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
							AlertDialog alert = tmpBuilder.create();
							alert.show();
						}else{
							// Only rows whose NUM_NEED_UPDATE column equals 1 are queued. For
							// example, with four rows where positions 1 and 3 need updating, the
							// stack holds 3 then 1, and 1 is on top.
							Stack<Integer> ensIDsQueue = new Stack<Integer>();
							Cursor mCursor = QueryManager.getInstance().getENSList(showFavorite,"distance asc", mFilters);
							// Start past the last row so the loop visits every row, last to first
							mCursor.moveToPosition(mCursor.getCount());
							while (mCursor.moveToPrevious()) {
								if(mCursor.getInt(ENS.NUM_NEED_UPDATE)==1){
									ensIDsQueue.add(mCursor.getPosition());
								}
							}
							mCursor.close();
							// An empty queue means nothing needs updating, so the user gets a "no
							// update" dialog instead of the adapter starting an empty batch.
							if(ensIDsQueue.size() != 0){
								mAdapter.updateAllEns(ensIDsQueue);
							}else{
								AlertDialog.Builder tmpBuilder = new AlertDialog.Builder(getActivity());
								tmpBuilder.setTitle(getResources().getString(R.string.ens_alert_information));
								tmpBuilder.setMessage(getResources().getString(R.string.ens_list_dialog_no_update));
								tmpBuilder.setCancelable(true);
								tmpBuilder.setNegativeButton(R.string.ens_list_dialog_ok,
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
								AlertDialog alert = tmpBuilder.create();
								alert.show();
							}
						}
					}
				});
				builder.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		// Each list row fades in over 100 ms while sliding down from one row height above over 200
		// ms; the 0.5 delay starts each next row half the animation's duration, about 100 ms,
		// after the previous one.
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(100);
		set.addAnimation(animation);

		animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f,Animation.RELATIVE_TO_SELF, 0.0f
				);
		animation.setDuration(200);
		set.addAnimation(animation);

		LayoutAnimationController controller =
			new LayoutAnimationController(set, 0.5f);

		mListView.setLayoutAnimation(controller);

		// HEADER/FOOTER SLOTS
		View header = LayoutInflater.from(getActivity()).inflate(R.layout.header_list_spacer, null);
		// Spacer views are made non-selectable and are added here, before updateList sets an
		// adapter in onResume, which older ListView versions require.
		mListView.addHeaderView(header, null, false);
		View footer = LayoutInflater.from(getActivity()).inflate(R.layout.footer_list_spacer, null);
		mListView.addFooterView(footer, null, false);

		mFilters = new ArrayList<String>();

		// Header, footer and quick actions are set up only after mFilters exists, because
		// initFooter queries tags for the wheel.
		initHeader();
		initFooter();
		initQuickActions();

		mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Our broadcastReceiver
		if(receiver == null){
			receiver = new RefreshBroadcastReceiver();
		}
		// Listens for every downloader service action; each is forwarded to the current adapter.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ENSDownloaderService.ACTION_DOWNLOAD_FINISHED);
		filter.addAction(ENSDownloaderService.ACTION_DOWNLOAD_STARTED);
		filter.addAction(ENSDownloaderService.ACTION_ERROR);
		filter.addAction(ENSDownloaderService.ACTION_MEDIA_DOWNLOADED);
		filter.addAction(ENSDownloaderService.ACTION_REFRESH);
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
		.registerReceiver(receiver, filter);

		// Our listener for location updates
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);

		// updateList runs before the listener is added, so the listener attaches to the freshly
		// built adapter that onPause later detaches from.
		updateList();
		mAdapter.addENSListListener(this);
	}

	private void updateList(){
		PzLog.e("Updating list with showFavorite="+showFavorite);
		// The cursor is handed to the activity with startManagingCursor, which ties its lifecycle
		// to the activity rather than to this fragment.
		cursor = QueryManager.getInstance().getENSList(showFavorite, "distance asc", mFilters);
		getActivity().startManagingCursor(cursor);
		// The "no data" text is shown only when the filtered query returns zero rows.
		mNoDataTV.setVisibility(cursor.getCount()==0?View.VISIBLE:View.GONE);
		mAdapter = new ENSCursorAdapter(getActivity(), R.layout.ens_list_item, 
				cursor, (MainActivity) getActivity());
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

		refreshListButtons();
	}
	
	/**
	 * Both buttons start hidden and each is revealed if any row qualifies: update-all when a row's
	 * NUM_NEED_UPDATE is 1, download-all when a row's last_download is null or empty. For example,
	 * three rows where only one has no last_download show only the download button. Uses its own
	 * cursor and closes it, leaving the list cursor untouched.
	 */
	public void refreshListButtons(){
		Cursor cursor = QueryManager.getInstance().getENSList(showFavorite,"distance asc", mFilters);
		
		updateAllImageButton.setVisibility(View.INVISIBLE);
		downloadAllImageButton.setVisibility(View.INVISIBLE);
		// Start past the last row so the loop visits every row, last to first
		cursor.moveToPosition(cursor.getCount());
		while (cursor.moveToPrevious()) {
			if(cursor.getInt(ENS.NUM_NEED_UPDATE)==1){
				updateAllImageButton.setVisibility(View.VISIBLE);
			}
			String lastDownload = cursor.getString(cursor.getColumnIndex("last_download"));
			if(TextUtils.isEmpty(lastDownload)){
				downloadAllImageButton.setVisibility(View.VISIBLE);
			}
		}
		cursor.close();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Undoes the three registrations made in onResume.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		mLocationManager.removeUpdates(this);
		mAdapter.removeENSListListener(this);
	}

	public ENSCursorAdapter getAdapter(){
		return mAdapter;
	}

	/**
	 * Forwards each received downloader intent to the adapter current at that moment; intents that
	 * arrive while mAdapter is still null are dropped.
	 */
	private class RefreshBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(mAdapter != null){
				mAdapter.handleRefreshIntent(intent);
			}
		}
	}

	@Override
	public ArrayList<WheelItem> getWheelItems(){
		ArrayList<WheelItem> wheelItems = new ArrayList<WheelItem>();
		Cursor c = QueryManager.getInstance().getENSTags();
		if(c!=null && c.moveToFirst()){
			do{
				String id = c.getString(c.getColumnIndex("_id"));
				Bitmap icon = BitmapFactory.decodeResource(getResources(), IconProvider.getTagIcon(id));
				String name = c.getString(c.getColumnIndex("name"));
				wheelItems.add(new WheelItem(id, icon, name));
			}while(c.moveToNext());
		}
		c.close();
		return wheelItems;
	}

	public void onItemClick(SelectionWheelButton clickedItem) {

	}

	/**
	 * Replaces the whole filter list with the ids now selected, so deselecting every tag leaves it
	 * empty, then rebuilds the list with the new filters.
	 */
	public void onSelectionChange(ArrayList<WheelItem> selectedItems) {
		mFilters.clear();
		for(WheelItem item : selectedItems){
			mFilters.add(item.id);
			PzLog.e("-->"+item.name);
		}
		updateList();
	}

	public void onLocationChanged(Location location) {
		// Distances are recomputed only while no download runs (getDownloadingENS() is -1): the
		// downloader holds the database transaction meanwhile.
		if(mAdapter.getDownloadingENS() == -1){
			QueryManager.getInstance().updateDistance(location);
			mAdapter.getCursor().requery();
		}
	}

	public void onProviderDisabled(String provider) {

	}

	public void onProviderEnabled(String provider) {

	}

	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * Switches the push entry's icon to "unregister" and tells the user that registration
	 * succeeded.
	 */
	public void onPushRegistered() {
		grid.getQuickAction(4).mDrawable = getActivity().getResources().getDrawable(R.drawable.picto_quick_alerts_unregister);
		UtilsNature64.displayPushToast(getActivity(), R.string.notification_register_ok);
	}

	public void onPushRegistrationError() {
		UtilsNature64.displayPushToast(getActivity(), R.string.notification_register_error);		
	}

	/**
	 * Switches the push entry's icon back to "register" after unregistering.
	 */
	public void onPushUnregistered() {
		grid.getQuickAction(4).mDrawable = getActivity().getResources().getDrawable(R.drawable.picto_quick_alerts_register);
		UtilsNature64.displayPushToast(getActivity(), R.string.notification_unregister_ok);
	}

	public void onPushUnregistrationError() {
		UtilsNature64.displayPushToast(getActivity(), R.string.notification_unregister_error);		
	}

	/**
	 * Hides the download-all button directly instead of re-scanning rows through
	 * refreshListButtons.
	 */
	public void onAllDownloadFinished() {
		Toast.makeText(getActivity(), getResources().getString(R.string.ens_list_dialog_download_all_complete), Toast.LENGTH_LONG).show();
		downloadAllImageButton.setVisibility(View.INVISIBLE);
	}

	public void onAllUpdateFinished() {
		Toast.makeText(getActivity(), getResources().getString(R.string.ens_list_dialog_update_all_complete), Toast.LENGTH_LONG).show();
		updateAllImageButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * After a single download, update or removal, the button visibility is re-derived from the
	 * database.
	 */
	public void onDownloadFinished() {
		refreshListButtons();	
	}

	public void onUpdateFinished() {
		refreshListButtons();		
	}

	public void onRemoveFinished() {
		refreshListButtons();		
	}
}

/*
 * Shows a bitmap map with one marker per ENS row read from the database, narrowed by the tags
 * picked on the selection wheel and by an optional favorites-only switch. onCreateView wires the
 * buttons, header, footer, wheel and quick actions. onResume registers the download receiver,
 * decodes the map bitmap, sets up the shared Converter from its size and builds the markers.
 * onPause undoes this and frees the bitmap. A tag change, a favorites toggle or a finished
 * download runs updateMap, which queries the database again and replaces every marker. A tap on a
 * marker bubble opens the detail screen, offers a download or shows a notice, depending on the
 * site's state.
 */
package fr.cg64.nature64.ui.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.c2dm.C2DMessaging;
import com.ralrilix.framework.math.PointD;
import com.ralrilix.framework.utils.PzAndroidSystem;
import com.ralrilix.framework.utils.PzLog;

import fr.cg64.nature64.R;
import fr.cg64.nature64.data.ENSDownloaderService;
import fr.cg64.nature64.data.QueryManager;
import fr.cg64.nature64.ui.activities.MainActivity;
import fr.cg64.nature64.ui.map.Converter;
import fr.cg64.nature64.ui.map.ENSOverlay;
import fr.cg64.nature64.ui.map.MapENS;
import fr.cg64.nature64.ui.map.MapView;
import fr.cg64.nature64.ui.map.Overlay;
import fr.cg64.nature64.ui.views.QuickActionGrid;
import fr.cg64.nature64.ui.views.QuickActionWidget;
import fr.cg64.nature64.ui.views.SelectionWheel;
import fr.cg64.nature64.ui.views.SelectionWheelButton;
import fr.cg64.nature64.ui.views.SelectionWheelListener;
import fr.cg64.nature64.ui.views.WheelItem;
import fr.cg64.nature64.utils.ENSUtils;
import fr.cg64.nature64.utils.IconProvider;
import fr.cg64.nature64.utils.UtilsNature64;

import java.util.ArrayList;

/**
 * Listens for wheel selection changes and overlay taps, and reports push registration results to
 * the quick-action grid built in initQuickActions.
 */
public class MapFragment extends PageFragment implements SelectionWheelListener, Overlay.OnOverlayClickListener {

  /**
   * The map image, its two named corner points and an angle; onResume passes all of them, with the
   * bitmap's pixel size, to Converter.initialize.
   */
  private static final int MAP_RES = R.drawable.ens_map;
  private static final double MAP_NORTH_WEST_LNG = -1.808429275;
  private static final double MAP_NORTH_WEST_LAT = 43.919592153;
  private static final double MAP_SOUTH_EAST_LNG = 0.028231625;
  private static final double MAP_SOUTH_EAST_LAT = 42.622072067;
  private static final double MAP_ANGLE = 0;

  private MapView mMap;

  private ImageButton mLocationButton;
  private ImageButton mInfoButton;
  private LinearLayout mCaption;
  /**
   * Tag ids chosen on the wheel, rebuilt in onSelectionChange and sent to every database query.
   */
  private ArrayList<String> mFilters;

  /**
   * Favorites-only mode, switched by the header's left button and passed to each ENS query.
   */
  private boolean mShowOnlyFavorite = false;
  /**
   * Decode options shared by the map, the pins and the wheel icons.
   */
  private BitmapFactory.Options opt;
  /**
   * Set only when a download starts; later broadcasts check it for null, because progress or end
   * events can arrive before any start.
   */
  private ProgressDialog mProgressDialog;
  /**
   * Made once, then registered on every resume and unregistered on every pause.
   */
  private RefreshBroadcastReceiver receiver = null;
  /**
   * Marker images, decoded again at the start of each getENSCoordinates and picked by getENSPin;
   * they stay null until the first update.
   */
  private Bitmap pinBlack = null;
  private Bitmap pinGray = null;
  private Bitmap pinWhite = null;
  private Bitmap openedMarker;
  private Bitmap closedMarker;
  /**
   * Holds the quick actions; the push callbacks change the icon of its entry at index 4.
   */
  private QuickActionWidget grid;
  /**
   * Owned from onResume to onPause, where it is recycled and cleared.
   */
  private Bitmap mapBitmap;

  /**
   * NewApi is suppressed because setLayerType is called on versions above 10 only.
   */
  @SuppressLint("NewApi")
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Options to load map bitmap
    opt = new BitmapFactory.Options();
    // These two legacy options let the system purge pixel memory of decoded images and rebuild it
    // from the source on demand.
    opt.inPurgeable = true;
    opt.inInputShareable = true;
    // RGB_565 takes 2 bytes per pixel, not the 4 of ARGB_8888, so a 2000×1500 map needs about 6 MB
    // rather than 12 MB, at the price of alpha.
    opt.inPreferredConfig = Bitmap.Config.RGB_565;

    View view = inflater.inflate(R.layout.main_map_fragment, container, false);

    // setLayerType exists only from API 11, so older devices skip this call and keep their default
    // rendering.
    if (PzAndroidSystem.getAndroidVersion() > 10) {
      view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    // Starts empty, so queries run without tag filters until the wheel changes.
    mFilters = new ArrayList<String>();
    
    mMap = (MapView) view.findViewById(R.id.main_map);
    // The map will report marker and bubble taps back to this fragment.
    mMap.setOverlayListener(this);

    mCaption = (LinearLayout) view.findViewById(R.id.map_caption);
    mLocationButton = (ImageButton) view.findViewById(R.id.locate_button);
    mLocationButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        PzLog.e("Enabling location");
        // Turns location following on before the check, so userInMap is asked only once following
        // is active; the toast warns when the user falls outside the drawn area.
        mMap.followLocation();
        if (!mMap.userInMap()) {
          Toast.makeText(getActivity(), R.string.ens_map_outofmap, Toast.LENGTH_SHORT).show();
          PzLog.e(getString(R.string.ens_map_outofmap));
        }
      }
    });
    mInfoButton = (ImageButton) view.findViewById(R.id.info_button);
    mInfoButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // The info button shows or hides the caption on each tap.
        mCaption.setVisibility((mCaption.getVisibility() == View.GONE) ? View.VISIBLE : View.GONE);
      }
    });

    // The header, footer and quick actions are pushed to the hosting page each time the view is
    // created.
    initHeader();
    initFooter();
    initQuickActions();

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();

    // The receiver is reused across resumes, so each pause unregisters the same instance that the
    // resume registered.
    if (receiver == null) {
      receiver = new RefreshBroadcastReceiver();
    }
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(ENSDownloaderService.ACTION_DOWNLOAD_FINISHED);
    intentFilter.addAction(ENSDownloaderService.ACTION_DOWNLOAD_STARTED);
    intentFilter.addAction(ENSDownloaderService.ACTION_ERROR);
    intentFilter.addAction(ENSDownloaderService.ACTION_MEDIA_DOWNLOADED);
    intentFilter.addAction(ENSDownloaderService.ACTION_REFRESH);
    // LocalBroadcastManager.getInstance returns one manager per process, so registering here with
    // the application context and unregistering in onPause with the activity reaches the same
    // registry.
    LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(receiver, intentFilter);

    PzLog.w("MapFragment on Resume");
    
    // Asks for a garbage collection before decoding the large map image.
    System.gc();
    
    // The map is decoded anew on each resume, since onPause recycles the previous bitmap.
    mapBitmap = BitmapFactory.decodeResource(getResources(), MAP_RES, opt);
    mMap.setMap(mapBitmap);
    // Converter is set up from the new bitmap's width and height before updateMap builds the
    // markers.
    Converter.getInstance().initialize(getActivity(), new PointD(MAP_NORTH_WEST_LNG, MAP_NORTH_WEST_LAT),
        new PointD(MAP_SOUTH_EAST_LNG, MAP_SOUTH_EAST_LAT), mapBitmap.getWidth(), mapBitmap.getHeight(), MAP_ANGLE);
    // Markers are built after the map and the Converter are ready.
    updateMap();

  }

  @Override
  public void onPause() {
    super.onPause();
    // Balances the registration in onResume, so broadcasts stop reaching a paused fragment.
    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);

    PzLog.w("MapFragment on Pause");
    
    // Location is turned off and the map's resources freed before the bitmap they use is recycled.
    mMap.disableLocation();
    mMap.freeResources();
    // The null check covers a pause with no bitmap decoded; clearing the field after recycle stops
    // any later use of recycled pixels.
    if (mapBitmap != null) {
      mapBitmap.recycle();
      mapBitmap = null;
    }
    System.gc();
  }

  @Override
  public void initHeader() {
    View.OnClickListener headerLeftClickListener = new View.OnClickListener() {
      public void onClick(View view) {
        // Flips the mode, queries again, then swaps the button image to match the new state.
        mShowOnlyFavorite = !mShowOnlyFavorite;
        updateMap();
        ((ImageButton) view).setImageResource(mShowOnlyFavorite ? R.drawable.bt_filter_favorites_selected : R.drawable.bt_filter_favorites);
      }
    };
    View.OnClickListener headerRightClickListener = new View.OnClickListener() {
      public void onClick(View view) {
        ((MainActivity) getActivity()).getHeader().getQuickActionGrid().show(view);
      }
    };
    // Left button is the favorites filter, right button opens the activity header's quick-action
    // grid.
    mListener.onPageChangedHeader(getString(R.string.ens_map_title), R.drawable.bt_filter_favorites, headerLeftClickListener, true, R.drawable.bt_actions, headerRightClickListener, true);
  }

  @Override
  public void initFooter() {
    View.OnClickListener footerLeftClickListener = new View.OnClickListener() {
      public void onClick(View view) {
        ((MainActivity) getActivity()).displayMainAgenda(true);
      }
    };
    View.OnClickListener footerRightClickListener = new View.OnClickListener() {
      public void onClick(View view) {
        ((MainActivity) getActivity()).displayENSList(false);
      }
    };
    // Footer buttons lead to the agenda and the ENS list; the filter pictogram sits between them.
    mListener.onPageChangedFooter(R.drawable.bt_agenda, getString(R.string.footer_agenda), footerLeftClickListener, true, R.drawable.bt_ens_list, getString(R.string.footer_list),
        footerRightClickListener, true, R.drawable.picto_filter, true);
    ((MainActivity) getActivity()).showFooter(true);
    // The wheel is filled from the tag table and allows several tags at once, which
    // onSelectionChange turns into mFilters.
    mListener.onPageChangedWheel(getWheelItems(), SelectionWheel.WheelType.MULTICHOICE);
  }

  @Override
  public void initQuickActions() {
    QuickActionWidget.OnQuickActionClickListener quickActionListener = new QuickActionWidget.OnQuickActionClickListener() {
      public void onQuickActionClicked(QuickActionWidget widget, int position) {
        // The positions follow the order actions are added below. The five addQuickAction
        // calls and these cases must stay in the same order.
        switch (position) {
        case 0:
          ((MainActivity) getActivity()).shareApplication();
          break;
        case 1:
          ((MainActivity) getActivity()).displayTutorial(true);
          break;
        case 2:
          ((MainActivity) getActivity()).displayCredits(true);
          break;
        case 3:
          ((MainActivity) getActivity()).displayNewsletterPopup();
          break;
        case 4:
          onPushClick();
          break;
        }
      }
    };
    // Actions are added in the order the listener's switch expects.
    grid = new QuickActionGrid(getActivity());
    grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_share, R.string.qa_share));
    grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_tutorial, R.string.qa_tutorial));
    grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_credits, R.string.qa_credits));
    grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_newsletter, R.string.qa_newsletter));
    // The push entry, at index 4, is added only on API 8 and above. On older versions position 4 never
    // occurs, and getQuickAction(4) in the push callbacks refers to no added action.
    if (PzAndroidSystem.getAndroidVersion() >= 8) {
      if (!C2DMessaging.isGoogleRegistered(getActivity().getApplicationContext())) {
        PzLog.d("C2DM: Device not registered for push");
        grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_alerts_register, R.string.qa_push_config));
      } else {
        PzLog.d("C2DM: Device already registered for push");
        grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_alerts_unregister, R.string.qa_push_config));
      }
    }
    // Hands the grid and its listener to the hosting page.
    mListener.onPageChangedQuickActions(grid, quickActionListener);
  }

  /**
   * Update view
   */
  private void updateMap() {
    // Every refresh uses the current tag filters and the favorites flag.
    getENSCoordinates(mFilters);
  }

  /**
   * Returns the marker Bitmap for an ENS state.
   * 
   * @param type ENS state
   * @return Bitmap Bitmap marker for POI.
   */
  public Bitmap getENSPin(int type) {
    // AVAILABLE gives the black pin, UNAVAILABLE the gray one, and TO_COME or any other value the
    // white one; each is null before getENSCoordinates has run once.
    switch (type) {
    case MapENS.AVAILABLE:
      return pinBlack;
    case MapENS.UNAVAILABLE:
      return pinGray;
    case MapENS.TO_COME:
    default:
      return pinWhite;

    }
  }

  /**
   * Get the list of ENS from database, and display them using marks.
   */
  private void getENSCoordinates(ArrayList<String> filterTags) {

    // Pins are decoded at the start of every refresh, before any marker asks getENSPin for one.
    pinBlack = BitmapFactory.decodeResource(getResources(), R.drawable.pin_black, opt);
    pinGray = BitmapFactory.decodeResource(getResources(), R.drawable.pin_gray, opt);
    pinWhite = BitmapFactory.decodeResource(getResources(), R.drawable.pin_white, opt);

    // The query takes the favorites flag and the tag ids; the string "_id" is passed as it stands.
    Cursor cursor = QueryManager.getInstance().getENSList(mShowOnlyFavorite, "_id", filterTags);
    ArrayList<Overlay> pois = new ArrayList<Overlay>();

    // A null or empty cursor skips the loop, so setPOIs gets an empty list and the map shows no
    // markers.
    if (null != cursor && cursor.moveToFirst()) {
      do {
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String city = cursor.getString(cursor.getColumnIndex("city"));
        String description = cursor.getString(cursor.getColumnIndex("short_description"));
        double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
        double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
        int status = cursor.getInt(cursor.getColumnIndex("status"));
        String lastDownload = cursor.getString(cursor.getColumnIndex("last_download"));

        // The marker state comes from the id, the stored status and the last download value;
        // getENSPin and the bubble handling both depend on it.
        int markerType = ENSUtils.getENSState(id, status, lastDownload);

        MapENS poi = new MapENS(id, name, city, description, latitude, longitude, lastDownload, markerType);

        // The same pin bitmap is given as both image arguments of the overlay.
        Overlay newPOI = new ENSOverlay(mMap, poi, getENSPin(markerType), getENSPin(markerType), this);
        pois.add(newPOI);

      } while (cursor.moveToNext());
    }

    // Replaces the map's whole marker list with the new one.
    mMap.setPOIs(pois);

    PzLog.e("ENS size: " + pois.size());
    // Each entry is an ENSOverlay because the loop above creates only that type, so the cast
    // holds.
    for (Overlay o : pois) {
      ENSOverlay poi = (ENSOverlay) o;
      PzLog.e("ENS: " + poi.getENSData().name + "/" + poi.getENSData().status + " : " + poi.getENSData().latitude + "/" + poi.getENSData().longitude);
    }

    // The cursor is closed only after every row has been read into a MapENS.
    if (cursor != null) {
      cursor.close();
    }
  }

  @Override
  public ArrayList<WheelItem> getWheelItems() {
    ArrayList<WheelItem> wheelItems = new ArrayList<WheelItem>();

    // One wheel item per tag row, keyed by the tag's id, which later becomes a filter value.
    Cursor cursor = QueryManager.getInstance().getENSTags();

    if (null != cursor && cursor.moveToFirst()) {
      do {
        String id = cursor.getString(cursor.getColumnIndex("_id"));
        // IconProvider maps the tag id to a drawable, decoded with the shared options.
        Bitmap icon = BitmapFactory.decodeResource(getResources(), IconProvider.getTagIcon(id), opt);
        String name = cursor.getString(cursor.getColumnIndex("name"));
        wheelItems.add(new WheelItem(id, icon, name));
      } while (cursor.moveToNext());
    }
    if (cursor != null) {
      cursor.close();
    }
    return wheelItems;
  }

  @Override
  public void onSelectionChange(ArrayList<WheelItem> selectedItems) {
    // Clears and refills the list so it holds exactly the ids now selected; for example, selecting
    // tags "3" and "7" leaves mFilters as [3, 7].
    mFilters.clear();

    for (WheelItem item : selectedItems) {
      mFilters.add(item.id);
    }

    // Reloads the markers at once with the new filters.
    updateMap();
  }

  @Override
  public void onItemClick(SelectionWheelButton item) {

  }

  @Override
  public void onOverlayClickListener(Overlay poi) {

  }

  @Override
  public void onOverlayBubbleClickListener(Overlay poi) {

    // A null overlay does nothing; otherwise the marker's state chooses the action, and any
    // unlisted state is ignored.
    if (poi != null)
      switch (((ENSOverlay) poi).getENSData().status) {
      case MapENS.AVAILABLE:
        ((MainActivity) getActivity()).displayENSDetail(((ENSOverlay) poi).getENSData().id, ((ENSOverlay) poi).getENSData().name);
        break;
      case MapENS.UNAVAILABLE:
        displayNotDownloadedPopup(((ENSOverlay) poi).getENSData());
        break;
      case MapENS.TO_COME:
        displayComingSoonPopup();
        break;
      default:
        break;
      }

  }

  /**
   * Notice for sites marked TO_COME.
   */
  private void displayComingSoonPopup() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.ens_map_coming_soon_title);
    builder.setMessage(R.string.ens_map_coming_soon);
    // Not cancelable, so only the OK button closes it.
    builder.setCancelable(false);
    builder.setPositiveButton(R.string.ens_list_dialog_ok, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
      }
    });
    AlertDialog alert = builder.create();
    alert.show();
  }

  /**
   * Display an alert dialog informing the user that the ENS is not downloaded and that he can download it or not.
   * 
   * @param ensData ENS data.
   */
  private void displayNotDownloadedPopup(final MapENS ensData) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(ensData.name);
    builder.setMessage(ensData.description);
    // Cancelable, so Back or a tap outside closes it with no download.
    builder.setCancelable(true);
    builder.setPositiveButton(R.string.ens_list_dialog_download, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        // Start ENSDownloaderService to download the ENS.
        Intent ensDownloadIntent = new Intent(getActivity(), ENSDownloaderService.class);
        // The service gets the site's id; its started, media and finished broadcasts then drive
        // the receiver below.
        ensDownloadIntent.putExtra(ENSDownloaderService.EXTRA_ENS_ID, ensData.id);
        // The list reads this "distance_name" extra back when the download ends. The map knows no
        // distance; 0 is what the download itself leaves.
        ensDownloadIntent.putExtra(ENSDownloaderService.EXTRA_ENS_DISTANCE, 0 + "_" + ensData.name);
        // Runs the download in the service, separate from this dialog and fragment.
        getActivity().startService(ensDownloadIntent);
      }
    });
    builder.setNegativeButton(R.string.ens_list_dialog_cancel, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
      }
    });
    AlertDialog alert = builder.create();
    alert.show();
  }

  @Override
  public void onPushRegistered() {
    // Changes the push entry's icon to unregister after registration succeeds, matching the choice
    // made in initQuickActions for a device already registered.
    grid.getQuickAction(4).mDrawable = getActivity().getResources().getDrawable(R.drawable.picto_quick_alerts_unregister);
    UtilsNature64.displayPushToast(getActivity(), R.string.notification_register_ok);
  }

  @Override
  public void onPushRegistrationError() {
    UtilsNature64.displayPushToast(getActivity(), R.string.notification_register_error);
  }

  @Override
  public void onPushUnregistered() {
    // Changes the push entry's icon back to register after unregistration succeeds.
    grid.getQuickAction(4).mDrawable = getActivity().getResources().getDrawable(R.drawable.picto_quick_alerts_register);
    UtilsNature64.displayPushToast(getActivity(), R.string.notification_unregister_ok);
  }

  @Override
  public void onPushUnregistrationError() {
    UtilsNature64.displayPushToast(getActivity(), R.string.notification_unregister_error);
  }

  // BROADCAST RECEIVER
  private class RefreshBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();

      // Both extras default to -1 when the broadcast does not carry them.
      int ensID = intent.getIntExtra(ENSDownloaderService.EXTRA_ENS_ID, -1);
      int nbrMedia = intent.getIntExtra(ENSDownloaderService.EXTRA_MEDIA_NUMBER, -1);

      // Each start creates a new determinate progress dialog that cannot be cancelled, showing 0
      // of the announced media count.
      if (intent.getAction().equals(ENSDownloaderService.ACTION_DOWNLOAD_STARTED)) {
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMessage(getString(R.string.ens_list_dialog_loading));
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(false);
        // The maximum is the number of media files, so with 5 files the bar goes from 0/5 to 5/5
        // after five media events.
        mProgressDialog.setMax(nbrMedia);
        mProgressDialog.setProgress(0);
        mProgressDialog.show();
        PzLog.e("Start loading " + ensID + ": " + nbrMedia + " objects");
      } else if (action.equals(ENSDownloaderService.ACTION_MEDIA_DOWNLOADED)) {
        if (mProgressDialog != null) {
          // The maximum is set again from each event's media count, then the bar moves forward by
          // one file.
          mProgressDialog.setMax(nbrMedia);
          mProgressDialog.incrementProgressBy(1);
        }
        PzLog.e("ENSCursor: media downloaded for ENS " + ensID);
      } else if (action.equals(ENSDownloaderService.ACTION_ERROR)) {
        // The dialog is closed before the error popup is shown over the map.
        if (mProgressDialog != null) {
          mProgressDialog.dismiss();
        }
        displayErrorPopup();
        PzLog.e("Error while downloading ENS " + ensID);
      } else if (action.equals(ENSDownloaderService.ACTION_DOWNLOAD_FINISHED)) {
        if (mProgressDialog != null) {
          mProgressDialog.dismiss();
        }
        // A finished download reloads the markers from the database, so the site's marker and
        // bubble action can change.
        updateMap();
      }

    }
  }

  /**
   * Display general error notification
   */
  private void displayErrorPopup() {
    // Cancelable popup for download errors; OK or Back closes it.
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.error);
    builder.setMessage(R.string.ens_list_network_error);
    builder.setCancelable(true);
    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
      }
    });
    AlertDialog alert = builder.create();
    alert.show();
  }

}

/*
 * Shows the agenda list for one site whose integer id comes from the fragment arguments, narrowed
 * by agenda types chosen on a selection wheel. onCreateView loads the site's name and favorite
 * flag, builds the list with spacer views, then sets up the header, footer and quick actions and
 * fills the list. Wheel selection changes rewrite mFilters and call updateList, which requeries
 * and hands the new cursor to the reused adapter. Quick action positions in the click switch
 * follow the order the actions are added to the grid, and the push callbacks change the icon at
 * index 5.
 */
package fr.cg64.nature64.ui.fragments;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.c2dm.C2DMessaging;
import com.ralrilix.framework.utils.PzAndroidSystem;
import com.ralrilix.framework.utils.PzLog;

import fr.cg64.nature64.R;
import fr.cg64.nature64.data.QueryManager;
import fr.cg64.nature64.ui.activities.ENSActivity;
import fr.cg64.nature64.ui.activities.MainActivity;
import fr.cg64.nature64.ui.adapters.AgendaCursorAdapter;
import fr.cg64.nature64.ui.views.QuickActionGrid;
import fr.cg64.nature64.ui.views.QuickActionWidget;
import fr.cg64.nature64.ui.views.SelectionWheelButton;
import fr.cg64.nature64.ui.views.SelectionWheelListener;
import fr.cg64.nature64.ui.views.WheelItem;
import fr.cg64.nature64.utils.IconProvider;
import fr.cg64.nature64.utils.UtilsNature64;

import java.util.ArrayList;

/**
 * The Class ENSAgendaFragment.
 */
public class ENSAgendaFragment extends PageListFragment implements SelectionWheelListener {

	/** The Constant ENS_ID used for the id in fragment arguments. */
	public static final String ENS_ID = "ens_id";
	/** The m title. */
	private String mTitle;
	/** The m is favorite. */
	private boolean mIsFavorite = false;
	/** The grid. */
	private QuickActionWidget grid;

	/** The m list view. */
	private ListView mListView;

	/** The m cursor. */
	private Cursor mCursor;
	/** The m adapter. */
	private AgendaCursorAdapter mAdapter;

	/** The m id. */
	private int mID;

	/** The filters. */
	private ArrayList<String> mFilters;

	/**
	 * Rebuilds the page header from mTitle and mIsFavorite; it is called again after a favorite
	 * toggle so the right button's icon follows the new flag.
	 */
	@Override
	public void initHeader() {
		View.OnClickListener headerLeftClickListener = new View.OnClickListener() {

			public void onClick(View v) {
				// The back button pops the back stack of whichever activity hosts this fragment.
				if (getActivity() instanceof MainActivity) {
					((MainActivity) getActivity()).getSupportFragmentManager().popBackStack();
				} else {
					((ENSActivity) getActivity()).getSupportFragmentManager().popBackStack();
				}
			}
		};

		View.OnClickListener headerRightClickListener = new View.OnClickListener() {

			// The right header button opens the quick action grid owned by the ENSActivity header.
			public void onClick(View v) {
				((ENSActivity) getActivity()).getHeader().getQuickActionGrid().show(v);
			}
		};

		// The two branches differ only in the right button's drawable.
		if (mIsFavorite) {
			mListener.onPageChangedHeader(mTitle, R.drawable.bt_back, headerLeftClickListener, true,
					R.drawable.bt_actions_favorite, headerRightClickListener, true);
		} else {
			mListener.onPageChangedHeader(mTitle, R.drawable.bt_back, headerLeftClickListener, true,
					R.drawable.bt_actions_not_favorite, headerRightClickListener, true);
		}
	}

	@Override
	public void initFooter() {
		View.OnClickListener footerLeftClickListener = new View.OnClickListener() {
			// Footer left opens the radar view for this site, using mID and mTitle.
			public void onClick(View v) {
				((ENSActivity) getActivity()).displayAR(mID, mTitle, true);
			}
		};

		View.OnClickListener footerRightClickListener = new View.OnClickListener() {
			// Footer right opens the map for the same site.
			public void onClick(View v) {
				((ENSActivity) getActivity()).displayENSMap(mID, mTitle, true);
			}
		};

		mListener.onPageChangedFooter(R.drawable.bt_radar, getString(R.string.footer_radar),
				footerLeftClickListener, true, R.drawable.bt_map, getString(R.string.footer_map),
				footerRightClickListener, true, R.drawable.picto_agenda, true);

		// The footer is shown through whichever activity hosts the fragment.
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).showFooter(true);
		} else {
			((ENSActivity) getActivity()).showFooter(true);
		}

	}

	@Override
	public void initQuickActions() {
		// Positions match the order of addQuickAction calls below: 0 favorite, 1 share, 2
		// tutorial, 3 credits, 4 newsletter, 5 push, which is added only from API level 8.
		QuickActionWidget.OnQuickActionClickListener quickActionListener = new QuickActionWidget.OnQuickActionClickListener() {
			public void onQuickActionClicked(QuickActionWidget widget, int position) {
				switch (position) {
					case 0:
						// The negated flag is stored first and the local flag flipped after, so
						// both end up equal; from false, true is stored, mIsFavorite becomes true,
						// the icon becomes the remove one and the header is redrawn.
						QueryManager.getInstance().changeENSFavoriteStatus(mID, mTitle, !mIsFavorite);
						mIsFavorite = mIsFavorite ? false : true;
						widget.getQuickAction(0).mDrawable = getActivity().getResources().getDrawable(
								mIsFavorite ? R.drawable.picto_quick_favorite_remove
										: R.drawable.picto_quick_favorite_add);
						initHeader();
						break;
					case 1:
						((ENSActivity) getActivity()).shareENS(mID);
						break;
					case 2:
						((ENSActivity) getActivity()).displayTutorial(true);
						break;
					case 3:
						((ENSActivity) getActivity()).displayCredits(true);
						break;
					case 4:
						((ENSActivity) getActivity()).displayNewsletterPopup();
						break;
					case 5:
						onPushClick();
						break;
				}
			}
		};
		grid = new QuickActionGrid(getActivity());

		// The first action shows the remove icon when the site is already a favorite and the add
		// icon otherwise.
		grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), mIsFavorite ? R.drawable.picto_quick_favorite_remove
				: R.drawable.picto_quick_favorite_add, R.string.qa_favorite));
		grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_share, R.string.qa_share));
		grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_tutorial, R.string.qa_tutorial));
		grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_credits, R.string.qa_credits));
		grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_newsletter, R.string.qa_newsletter));
		// Add alerts button only from API level 8
		if (PzAndroidSystem.getAndroidVersion() >= 8) {
			// Set push icon from device registration status
			if (!C2DMessaging.isGoogleRegistered(getActivity().getApplicationContext())) {
				PzLog.d("C2DM: Device not registered for push");
				grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_alerts_register,
						R.string.qa_push_config));
			} else {
				PzLog.d("C2DM: Device already registered for push");
				grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_alerts_unregister,
						R.string.qa_push_config));
			}
		}
		// The grid and its listener are passed to the page listener.
		mListener.onPageChangedQuickActions(grid, quickActionListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v;

		// The ENS_ID argument must be set before the view is created.
		mID = getArguments().getInt(ENS_ID);

		// If the detail cursor has no row, mTitle stays null and mIsFavorite keeps its false
		// default; any nonzero is_favorite counts as favorite.
		Cursor c = QueryManager.getInstance().getENSDetail(mID);
		if (c != null && c.moveToFirst()) {
			mTitle = c.getString(c.getColumnIndex("name"));
			int isFav = c.getInt(c.getColumnIndex("is_favorite"));
			mIsFavorite = isFav != 0;
		}
		c.close();
		v = inflater.inflate(R.layout.ens_agenda_fragment, container, false);

		mListView = (ListView) v.findViewById(android.R.id.list);

		// Spacer view placed under the header
		View header = LayoutInflater.from(getActivity()).inflate(R.layout.header_agenda_list_spacer, null);
		// The spacer is added as a non-selectable header and takes list position 0, which is why
		// item clicks are shifted by one.
		mListView.addHeaderView(header, null, false);

		View footer;
		// Inside ENSActivity a normal footer spacer is used; any other host gets the big one.
		if (getActivity() instanceof ENSActivity) {
			footer = LayoutInflater.from(getActivity()).inflate(R.layout.footer_list_spacer, null);
		} else {
			footer = LayoutInflater.from(getActivity()).inflate(R.layout.footer_list_spacer_big, null);
		}
		mListView.addFooterView(footer, null, false);

		// mFilters must exist before updateList runs; an empty list is what the first query
		// receives.
		mFilters = new ArrayList<String>();

		// Header, footer and quick actions depend on mTitle and mIsFavorite, so they run after the
		// detail query.
		initHeader();
		initFooter();
		initQuickActions();
		updateList();

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Requeries with the current filters and rebinds the list before the click listener is
		// attached.
		updateList();
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Shift by one for the header spacer view
				displayAgendaDetail(position - 1);
			}
		});
	}

	/**
	 * Update list.
	 */
	private void updateList() {
		// Each call replaces mCursor; the adapter is created once and then only given the new
		// cursor.
		mCursor = QueryManager.getInstance().getAgendaList(mID, mFilters);
		if (mAdapter == null) {
			mAdapter = new AgendaCursorAdapter(getActivity(), R.layout.agenda_list_item, mCursor);
		} else {
			mAdapter.changeCursor(mCursor);
		}

		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		// Only the cursor held in mCursor at this point is closed here.
		super.onDestroy();
		// Close cursor
		if (mCursor != null) {
			mCursor.close();
		}
	}

	/**
	 * Display detail of agenda selected in list.
	 * 
	 * @param position
	 *            the position
	 */
	private void displayAgendaDetail(int position) {
		// position is already a cursor index; with three rows, a tap on the footer spacer at list
		// position 4 gives 3, moveToPosition returns false and nothing opens.
		if (mCursor != null) {
			if (mCursor.moveToPosition(position)) {
				// The row's _id and name identify the agenda entry opened by the host activity.
				int agendaID = mCursor.getInt(mCursor.getColumnIndex("_id"));
				String agendaName = mCursor.getString(mCursor.getColumnIndex("name"));
				((ENSActivity) getActivity()).displayAgendaDetail(agendaID, agendaName, true);
			}
		}
	}

	@Override
	public ArrayList<WheelItem> getWheelItems() {
		// Each agenda type row becomes one wheel item: its id as a string, an icon chosen from
		// that id, and its name; an empty cursor yields an empty list.
		ArrayList<WheelItem> wheelItems = new ArrayList<WheelItem>();

		// Get all agenda types in database
		Cursor c = QueryManager.getInstance().getAgendaTypes();
		if (c != null && c.moveToFirst()) {
			do {
				String id = c.getString(c.getColumnIndex("_id"));
				Bitmap icon = BitmapFactory.decodeResource(getResources(), IconProvider.getTagIcon(id));
				String name = c.getString(c.getColumnIndex("name"));

				WheelItem wi = new WheelItem(id, icon, name);
				wheelItems.add(wi);
			} while (c.moveToNext());
		}
		c.close();

		return wheelItems;
	}

	@Override
	public void onSelectionChange(ArrayList<WheelItem> selectedItems) {
		// The filters are replaced, not merged, with the ids of the selected items; an empty
		// selection leaves an empty filter list before the requery.
		mFilters.clear();

		// Add items to a list
		for (WheelItem item : selectedItems) {
			mFilters.add(item.id);
		}

		updateList();
	}

	/**
	 * Single wheel button clicks need no handling here; filtering reacts only to selection
	 * changes.
	 */
	@Override
	public void onItemClick(SelectionWheelButton clickedItem) {
	}

	/**
	 * After registration the push action at index 5 switches to the unregister icon, then a
	 * confirmation toast is shown.
	 */
	@Override
	public void onPushRegistered() {
		// Update quick action
		grid.getQuickAction(5).mDrawable = getActivity().getResources().getDrawable(
				R.drawable.picto_quick_alerts_unregister);

		// Display toast
		UtilsNature64.displayPushToast(getActivity(), R.string.notification_register_ok);
	}

	/**
	 * A failed registration only shows a toast; the icon is left as it was.
	 */
	@Override
	public void onPushRegistrationError() {
		// Display toast
		UtilsNature64.displayPushToast(getActivity(), R.string.notification_register_error);
	}

	/**
	 * After unregistration the push action at index 5 returns to the register icon, then a toast
	 * confirms it.
	 */
	@Override
	public void onPushUnregistered() {
		// Update quick action
		grid.getQuickAction(5).mDrawable = getActivity().getResources().getDrawable(
				R.drawable.picto_quick_alerts_register);

		// Display toast
		UtilsNature64.displayPushToast(getActivity(), R.string.notification_unregister_ok);
	}

	/**
	 * A failed unregistration only shows a toast and leaves the icon unchanged.
	 */
	@Override
	public void onPushUnregistrationError() {
		// Display toast
		UtilsNature64.displayPushToast(getActivity(), R.string.notification_unregister_error);
	}
}

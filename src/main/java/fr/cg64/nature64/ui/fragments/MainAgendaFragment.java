/*
 * Shows the agenda events in a list that a multi-choice selection wheel filters by agenda type. On
 * view creation it sets up the row animation and spacer views, then passes header, footer, wheel
 * and quick action settings to the hosting listener before loading the list. Each wheel change
 * rebuilds the filter ids and reruns the agenda query. The cursor from the latest query is the one
 * that item clicks read and that onDestroy closes, and quick action and push callbacks are routed
 * to the hosting MainActivity.
 */
package fr.cg64.nature64.ui.fragments;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.c2dm.C2DMessaging;
import com.ralrilix.framework.utils.PzAndroidSystem;
import com.ralrilix.framework.utils.PzLog;

import fr.cg64.nature64.R;
import fr.cg64.nature64.data.QueryManager;
import fr.cg64.nature64.ui.activities.MainActivity;
import fr.cg64.nature64.ui.adapters.AgendaCursorAdapter;
import fr.cg64.nature64.ui.views.QuickActionGrid;
import fr.cg64.nature64.ui.views.QuickActionWidget;
import fr.cg64.nature64.ui.views.SelectionWheel;
import fr.cg64.nature64.ui.views.SelectionWheelButton;
import fr.cg64.nature64.ui.views.SelectionWheelListener;
import fr.cg64.nature64.ui.views.WheelItem;
import fr.cg64.nature64.utils.IconProvider;
import fr.cg64.nature64.utils.UtilsNature64;

import java.util.ArrayList;

/**
 * Fragment listing the agenda events, filterable by agenda type.
 */
public class MainAgendaFragment extends PageListFragment implements SelectionWheelListener {
	
	private ListView mListView;
	private Cursor mCursor;

	private AgendaCursorAdapter mAdapter;
	/**
	 * Ids of the selected agenda types, passed to the agenda query; it starts empty and is rebuilt
	 * on every wheel change.
	 */
	private ArrayList<String> mFilters;
	
	/**
	 * Quick action grid built in initQuickActions; the push callbacks change the icon of its fifth
	 * entry.
	 */
	private QuickActionWidget grid;

	
	@Override
	public void initHeader() {
		View.OnClickListener headerLeftClickListener = null;

		// The actions button opens the grid held by the activity's header, not the grid kept in
		// this fragment's field.
		View.OnClickListener headerRightClickListener =  new View.OnClickListener() {
			public void onClick(View v) {
            	((MainActivity) getActivity()).getHeader().getQuickActionGrid().show(v);					
			}
		};
		// No left button: its listener is null, its icon id is 0 and it is hidden, while the right
		// button shows the actions icon.
		mListener.onPageChangedHeader(getString(R.string.ens_agenda_title), 0, headerLeftClickListener, false, R.drawable.bt_actions, headerRightClickListener, true);
	}
	
	@Override
	public void initFooter() {
		View.OnClickListener footerLeftClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).displayMainMap(true);
			}
		};
		View.OnClickListener footerRightClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).displayENSList(false);
			}
		};
		// Map button on the left, establishment list button on the right, plus the filter
		// pictogram.
		mListener.onPageChangedFooter(R.drawable.bt_map, getString(R.string.footer_map), footerLeftClickListener, true, R.drawable.bt_ens_list, getString(R.string.footer_list), footerRightClickListener, true, R.drawable.picto_filter, true);
		
		((MainActivity) getActivity()).showFooter(true);
	
		// Wheel items are read from the database again each time the footer is set up.
		mListener.onPageChangedWheel(getWheelItems(), SelectionWheel.WheelType.MULTICHOICE);
	}
	
	@Override
	public void initQuickActions() {
		QuickActionWidget.OnQuickActionClickListener quickActionListener = new QuickActionWidget.OnQuickActionClickListener() {
			@Override
			public void onQuickActionClicked(QuickActionWidget widget, int position) {
				// Positions follow the order in which the actions are added below; position 4
				// exists only when the push entry was added.
				switch(position) {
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
		
		grid = new QuickActionGrid(getActivity());
		grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_share, R.string.qa_share));
		grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_tutorial, R.string.qa_tutorial));
		grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_credits, R.string.qa_credits));
		grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_newsletter, R.string.qa_newsletter));
		// Push (C2DM) needs Android 2.2 (API 8) or later
		if (PzAndroidSystem.getAndroidVersion() >= 8) {
			// The push entry's icon reflects the current state, showing register when the device
			// has no push registration and unregister when it has one; both use the same title.
			if (!C2DMessaging.isGoogleRegistered(getActivity().getApplicationContext())) {
				PzLog.d("C2DM: Device not registered for push");
				grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_alerts_register, R.string.qa_push_config));
			} else {
				PzLog.d("C2DM: Device already registered for push");
				grid.addQuickAction(new HeaderFragment.MyQuickAction(getActivity(), R.drawable.picto_quick_alerts_unregister, R.string.qa_push_config));
			}
		}
		
		mListener.onPageChangedQuickActions(grid, quickActionListener);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ens_agenda_fragment, container, false);
		
		mListView = (ListView) v.findViewById(android.R.id.list);
				
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(200);
		set.addAnimation(animation);
		// Each row slides down from one of its own heights above its place (Y from -1 to 0
		// relative to itself) while it fades in.
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(250);
		set.addAnimation(animation);
		// Rows start one after another, each beginning half an animation length after the one
		// before.
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
		mListView.setLayoutAnimation(controller); 
		
		View header = LayoutInflater.from(getActivity()).inflate(R.layout.header_agenda_list_spacer, null);
        // The spacers are added as non-selectable header and footer views, which shifts list
        // positions by one relative to cursor rows.
        mListView.addHeaderView(header, null, false);
        
        View footer = LayoutInflater.from(getActivity()).inflate(R.layout.footer_list_spacer_big, null);
        mListView.addFooterView(footer, null, false);
		
		mFilters = new ArrayList<String>();
		initHeader();
		initFooter();
		initQuickActions();

		// Runs the query and sets the adapter; onActivityCreated runs it again with the same
		// filters.
		updateList();
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		updateList();
		
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the list has a header view, so shift the position by one
				displayAgendaDetail(position - 1);
			}
		});
	}

	private void updateList() {
		// Each call replaces mCursor with a new query result, so mCursor always matches the rows
		// handed to the adapter.
		mCursor = QueryManager.getInstance().getAllAgenda(mFilters);
		
		// The adapter is created once and after that receives each new cursor through
		// changeCursor.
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
		super.onDestroy();
		
		// Only the cursor from the latest updateList call is held here.
		if (mCursor != null) {
			mCursor.close();
		}
	}

	private void displayAgendaDetail(int position) {
		if (mCursor != null) {
			// moveToPosition fails for a position outside the cursor, so a click on the footer
			// spacer at list position count + 1 (cursor position count) opens nothing.
			if (mCursor.moveToPosition(position)) {
				int agendaID = mCursor.getInt(mCursor.getColumnIndex("_id"));
				String agendaName = mCursor.getString(mCursor.getColumnIndex("name"));
				((MainActivity) getActivity()).displayAgendaDetail(agendaID, agendaName, true);
			}
		}
	}
	
	/***** SELECTIONWHEELLISTENER ****/

	@Override
	public void onItemClick(SelectionWheelButton clickedItem) {
	}

	@Override
	public ArrayList<WheelItem> getWheelItems() {
		ArrayList<WheelItem> wheelItems = new ArrayList<WheelItem>();
		
		Cursor c = QueryManager.getInstance().getAgendaTypes();
		if (c != null) {
			if (c.moveToFirst()) {
				// The array has room for four types and the display order below uses indexes 0 to
				// 3, so the type query is expected to return exactly four rows.
				WheelItem[] items = new WheelItem[4];
				int i = 0;
				do {
					String id =  c.getString(c.getColumnIndex("_id"));
					Bitmap icon = BitmapFactory.decodeResource(getResources(), IconProvider.getAgendaTypeIcon(id));
					String name = c.getString(c.getColumnIndex("name"));
					items[i++] = new WheelItem(id, icon, name);
				} while (c.moveToNext());
				
				// wheel display order
				wheelItems.add(items[0]);
				// With rows A, B, C and D in query order, the wheel shows A, C, D, B.
				wheelItems.add(items[2]);
				wheelItems.add(items[3]);
				wheelItems.add(items[1]);
			}
			// The cursor is closed here because only the built items are kept.
			c.close();
		}
		
		return wheelItems;
	}

	@Override
	public void onSelectionChange(ArrayList<WheelItem> selectedItems) {
		// Filters are replaced rather than merged: selecting types 2 and 3 yields filters [2, 3]
		// whatever was chosen before.
		mFilters.clear();
		for (WheelItem item : selectedItems) {
			mFilters.add(item.id);
		}
		updateList();
	}
	
	
	@Override
	public void onPushRegistered() {
		// Index 4 is the push entry, added last in initQuickActions, and its drawable is switched
		// to the unregister icon.
		grid.getQuickAction(4).mDrawable = getActivity().getResources().getDrawable(R.drawable.picto_quick_alerts_unregister);
		UtilsNature64.displayPushToast(getActivity(), R.string.notification_register_ok);
	}
	@Override
	public void onPushRegistrationError() {
		UtilsNature64.displayPushToast(getActivity(), R.string.notification_register_error);
	}
	@Override
	public void onPushUnregistered() {
		// Mirrors onPushRegistered by putting the register icon back on the push entry.
		grid.getQuickAction(4).mDrawable = getActivity().getResources().getDrawable(R.drawable.picto_quick_alerts_register);
		UtilsNature64.displayPushToast(getActivity(), R.string.notification_unregister_ok);
	}
	@Override
	public void onPushUnregistrationError() {
		UtilsNature64.displayPushToast(getActivity(), R.string.notification_unregister_error);
	}
}

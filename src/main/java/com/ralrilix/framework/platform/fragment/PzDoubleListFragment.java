/*
 * Base fragment that shows two database-backed lists inside a ViewSwitcher and flips between them
 * with a left and a right button. A subclass sets resource IDs in configureLayoutResIDs before the
 * view is inflated, then sets adapters, queries, db, loader IDs and listeners in configure.
 * postConfigure wires those onto the views and starts one SimpleCursorLoader per list. Each
 * finished cursor is swapped into its adapter and decides whether that list or its no-data view is
 * visible. currentPage and the switcher's displayed child are kept in step by showFirstPage and
 * showSecondPage, and restoreState reapplies currentPage whenever the view is rebuilt.
 */
package com.ralrilix.framework.platform.fragment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ViewSwitcher;

import com.androidquery.AQuery;
import com.ralrilix.framework.loader.SimpleCursorLoader;
import com.ralrilix.framework.view.indexablelist.IndexableListView;

public abstract class PzDoubleListFragment extends PzBaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Argument key read in onCreateView; its int value picks the tab shown on the first
	 * onActivityCreated. A missing key reads as 0, which is FIRST_TAB.
	 */
	protected static final String EXTRA_TAB = "extra_tab";
	
	protected static final int FIRST_TAB = 0;
	protected static final int SECOND_TAB = 1;
	
	/**
	 * Set by the subclass. The two IDs must differ, because every loader callback tells the lists
	 * apart only by ID; if they were equal, list 2 would never receive a cursor. They go to the
	 * activity's loader manager, so they share an ID space with other users of that manager.
	 */
	protected int LOADER_ID1;
	protected int LOADER_ID2;
	
	protected SQLiteDatabase db;
	
	protected CursorAdapter adapter1;
	protected CursorAdapter adapter2;
	
	protected String query1;
	protected String query2;
	
	/**
	 * A value of -1 means no header; any other value is inflated and added to the matching list.
	 */
	protected int headerRes1;
	protected int headerRes2;
	
	protected int footerRes1;
	protected int footerRes2;
	
	protected int noDataRes1;
	protected int noDataRes2;
	
	protected int noDataImageViewRes1;
	protected int noDataImageViewRes2;
	
	protected int noDataTextViewRes1;
	protected int noDataTextViewRes2;
	
	protected int buttonLeftRes;
	protected int buttonRightRes;
	
	protected int listRes1;
	protected int listRes2;
	
	protected int switcherRes;
	
	protected int layoutRes;
	
	protected AdapterView.OnItemClickListener onItemClickListener1;
	protected AdapterView.OnItemClickListener onItemClickListener2;
	
	protected View headerView1;
	protected View headerView2;
	
	protected View footerView1;
	protected View footerView2;
	
	protected IndexableListView listView1;
	protected IndexableListView listView2;
	
	protected View noData1;
	protected View noData2;
	
	protected ViewSwitcher switcher;
	
	protected Button buttonLeft;
	protected Button buttonRight;

	protected AQuery aq;
	
	/**
	 * Guards initialTab so it is applied only on the first onActivityCreated; later calls rely on
	 * currentPage instead.
	 */
	protected boolean isInitialized = false;
	
	protected int initialTab = FIRST_TAB;
	
	protected boolean isList1Indexable = false;
	protected boolean isList2Indexable = false;
	
	/**
	 * Tracks which switcher child is shown. It is updated only by showFirstPage and
	 * showSecondPage.
	 */
	protected int currentPage = FIRST_TAB;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Must run before inflation, because layoutRes and every view ID are read immediately
		// afterwards.
		configureLayoutResIDs();
		
		View v = inflater.inflate(layoutRes, container, false);
		aq = new AQuery(getActivity());
		
		listView1 = (IndexableListView) v.findViewById(listRes1);
		listView2 = (IndexableListView) v.findViewById(listRes2);
		
		noData1 = v.findViewById(noDataRes1);
		noData2 = v.findViewById(noDataRes2);
		
		// add the headers and footers for both lists
		if (headerRes1 != -1) {
			// Headers and footers are added as not selectable. They still count toward the
			// positions passed to the item click listeners, so position 0 is the header when one
			// exists.
			headerView1 = getActivity().getLayoutInflater().inflate(headerRes1, null);
			listView1.addHeaderView(headerView1, null, false);
		}
		
		if (headerRes2 != -1) {
			headerView2 = getActivity().getLayoutInflater().inflate(headerRes2, null);
			listView2.addHeaderView(headerView2, null, false);
		}
		
		if (footerRes1 != -1) {
			footerView1 = getActivity().getLayoutInflater().inflate(footerRes1, null);
			listView1.addFooterView(footerView1, null, false);
		}
		
		if (footerRes2 != -1) {
			footerView2 = getActivity().getLayoutInflater().inflate(footerRes2, null);
			listView2.addFooterView(footerView2, null, false);
		}
		
		// recover switcher and buttons
		switcher = (ViewSwitcher) v.findViewById(switcherRes);
		buttonLeft = (Button) v.findViewById(buttonLeftRes);
		buttonRight = (Button) v.findViewById(buttonRightRes);
		// Matches the switcher's initial child 0 with a selected left button.
		buttonLeft.setSelected(true);
		
		Bundle b = getArguments();
		if (b != null) {
			// Only stored here; it is acted on in onActivityCreated after configure.
			this.initialTab = b.getInt(EXTRA_TAB);
		}
		
		return v;
	}
	
	private void restoreState() {
		if (currentPage == FIRST_TAB) {
			showFirstPage();
		} else {
			showSecondPage();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle args) {
		super.onActivityCreated(args);
		
		// Runs before configure because it touches only the switcher and the buttons, which
		// already exist.
		restoreState();
				
		configure();
		
		postConfigure();
		
		if (!isInitialized) {
			// On later creations this is skipped, so a tab the user picked, held in currentPage,
			// wins over the argument.
			if (initialTab == SECOND_TAB) {
				showSecondPage();				
			}
		}
		
		isInitialized = true;
	}
	
	protected void postConfigure() {		
		// put the adapters on the lists
		listView1.setAdapter(adapter1);
		listView2.setAdapter(adapter2);
		
		// If the list is indexable, we enable fast scrolling, otherwise we disable the scroll view
		if (isList1Indexable) {
			listView1.setFastScrollEnabled(true);			
		} else {
			listView1.disableScrollView();
		}
		
		if (isList2Indexable) {
			listView2.setFastScrollEnabled(true);			
		} else {
			listView2.disableScrollView();
		}
		
		// set the click listeners
		listView1.setOnItemClickListener(onItemClickListener1);
		listView2.setOnItemClickListener(onItemClickListener2);
		
		// set the button selectors
		buttonLeft.setOnClickListener(onLeftButtonClick);
		buttonRight.setOnClickListener(onRightButtonClick);
		
		// prepare the loaders
		getActivity().getSupportLoaderManager().initLoader(LOADER_ID1, null, this);
		getActivity().getSupportLoaderManager().initLoader(LOADER_ID2, null, this);
		
		// start the loaders
		getActivity().getSupportLoaderManager().restartLoader(LOADER_ID1, null, this);
		getActivity().getSupportLoaderManager().restartLoader(LOADER_ID2, null, this);	
    }
	
	@Override
	public Loader<Cursor> onCreateLoader(int loaderID, Bundle arg) {
		// Stays null for any ID other than the two configured ones.
		SimpleCursorLoader loader = null;
		
		if (loaderID == LOADER_ID1) {
			loader = new SimpleCursorLoader(getActivity(), db, query1);
		} else if (loaderID == LOADER_ID2) {
			loader = new SimpleCursorLoader(getActivity(), db, query2);
		}		
		
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {				
		if (loader.getId() == LOADER_ID1) {
			adapter1.swapCursor(cursor);
			
			// A null cursor and an empty cursor are treated alike. Either one hides the list and
			// shows noData1.
			if (cursor != null && cursor.getCount() != 0) {
				noData1.setVisibility(View.GONE);
				listView1.setVisibility(View.VISIBLE);
			} else {
				noData1.setVisibility(View.VISIBLE);
				listView1.setVisibility(View.GONE);
			}
		} else if (loader.getId() == LOADER_ID2) {
			adapter2.swapCursor(cursor);
			
			if (cursor != null && cursor.getCount() != 0) {
				noData2.setVisibility(View.GONE);
				listView2.setVisibility(View.VISIBLE);
			} else {
				noData2.setVisibility(View.VISIBLE);
				listView2.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (loader.getId() == LOADER_ID1) {
			// Drops the adapter's reference so it stops reading a cursor the loader is releasing.
			// swapCursor does not close the old cursor.
			adapter1.swapCursor(null);
		} else if (loader.getId() == LOADER_ID2) {
			adapter2.swapCursor(null);
		}
	}

	abstract protected void configureLayoutResIDs();

	abstract protected void configure();
		
	protected View.OnClickListener onLeftButtonClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showFirstPage();
		}
	};
	
	protected View.OnClickListener onRightButtonClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			showSecondPage();
		}
	};
	
	private void showFirstPage() {
		// Acts only when the second child is showing, so repeated taps on the left button change
		// nothing, including currentPage.
		if (switcher.getDisplayedChild() == 1) {
			switcher.showPrevious();
			buttonLeft.setSelected(true);
			buttonRight.setSelected(false);
			currentPage = FIRST_TAB;
		}
	}
	
	private void showSecondPage() {
		if (switcher.getDisplayedChild() == 0) {
			currentPage = SECOND_TAB;
			switcher.showNext();
			buttonLeft.setSelected(false);
			buttonRight.setSelected(true);
		}
	}
}

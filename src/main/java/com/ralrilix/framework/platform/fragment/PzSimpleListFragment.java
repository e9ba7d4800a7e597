/*
 * Base fragment that shows one database-backed list, with an optional header and footer and a
 * no-data view. A subclass sets layoutRes, headerRes and footerRes in configureLayoutResIDs before
 * inflation. It then sets db, query, adapter, LOADER_ID and the click listener in configure.
 * postConfigure attaches them and inits then restarts the loader, so the query reruns on every
 * onActivityCreated. The finished cursor is swapped into the adapter and toggles the list against
 * the empty view.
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

import com.androidquery.AQuery;
import com.ralrilix.framework.loader.SimpleCursorLoader;
import com.ralrilix.framework.view.indexablelist.IndexableListView;

public abstract class PzSimpleListFragment extends PzBaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	
	protected int LOADER_ID;
	
	protected SQLiteDatabase db;
	
	protected CursorAdapter adapter;
	
	protected String query;
	
	protected AdapterView.OnItemClickListener onItemClickListener;
	
	protected View headerView;
	
	protected View footerView;
	
	protected IndexableListView listView;
	
	protected int headerRes;
	
	protected int footerRes;
	
	protected int noDataImageViewRes;
	
	protected int noDataTextViewRes;
	
	protected View noData;
	
	protected int layoutRes;

	protected AQuery aq;
	
	protected boolean isListIndexable = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		configureLayoutResIDs();
		
		View v = inflater.inflate(layoutRes, container, false);
		aq = new AQuery(getActivity());
		
		// The layout must use the platform IDs list and empty. The list view must also be an
		// IndexableListView, or the cast fails.
		listView = (IndexableListView) v.findViewById(android.R.id.list);
		noData = v.findViewById(android.R.id.empty);
		
		// A value of -1 is the sentinel for no header; the same holds for footerRes below.
		if (headerRes != -1) {
			headerView = getActivity().getLayoutInflater().inflate(headerRes, null);
			listView.addHeaderView(headerView, null, false);
		}
		
		if (footerRes != -1) {
			footerView = getActivity().getLayoutInflater().inflate(footerRes, null);
			listView.addFooterView(footerView, null, false);
		}
		
		return v;
	}
	
	@Override
	public void onActivityCreated (Bundle bundle) {
		super.onActivityCreated(bundle);
		
		// configure must fill in adapter, query, db and LOADER_ID, because postConfigure reads
		// them right away.
		configure();
		
		postConfigure();
	}
	
	/**
	 * Sets post configuration calls
	 */
	protected void postConfigure() {
		// put the adapter on the list
		listView.setAdapter(adapter);
		
		// If the list is indexable, we enable fast scrolling, otherwise we disable the scroll view
		if (isListIndexable) {
			// Non-indexable lists get their index scroll view disabled instead of fast scrolling.
			listView.setFastScrollEnabled(true);			
		}
		else {
			listView.disableScrollView();
		}
		
		// set the click listener
		listView.setOnItemClickListener(onItemClickListener);		
	
		// prepare the loader
		getActivity().getSupportLoaderManager().initLoader(LOADER_ID, null, this);
		
		// start the loader
		getActivity().getSupportLoaderManager().restartLoader(LOADER_ID, null, this);
    }

	
	protected abstract void configure();
	
	/**
	 * Sets the layout resources ids. Please remember to set the (footerRes & headerRes) values to -1 to indicate that don't use a header or footer
	 */
	protected abstract void configureLayoutResIDs();
	
	@Override
	public Loader<Cursor> onCreateLoader(int loaderID, Bundle arg) {
		SimpleCursorLoader loader = null;
		
		if (loaderID == LOADER_ID) {
			// Any other loader ID yields null.
			loader = new SimpleCursorLoader(getActivity(), db, query);			
		}
		
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader.getId() == LOADER_ID) {
			adapter.swapCursor(cursor);
			
			// This differs from the two-list fragment. Only a non-null cursor with 0 rows shows
			// noData; a null cursor leaves the (empty) list visible.
			if (cursor != null && cursor.getCount() == 0) {
				noData.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			else {
				noData.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (loader.getId() == LOADER_ID) {
			// Releases the adapter's reference without closing the cursor.
			adapter.swapCursor(null);
		}
	}

	
}

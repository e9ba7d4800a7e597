package com.ralrilix.framework.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Runs a raw SQL query on a database in the background and delivers the Cursor. A cursor that is
 * replaced, cancelled or left at reset is closed here, so the receiver must not close it.
 */
public class SimpleCursorLoader extends AsyncTaskLoader<Cursor> {

	private final SQLiteDatabase db;
	private final String query;
	private Cursor cursor;

	public SimpleCursorLoader(Context context, SQLiteDatabase db, String query) {
		super(context);
		this.db = db;
		this.query = query;
	}

	@Override
	public Cursor loadInBackground() {
		Cursor c = db.rawQuery(query, null);
		// Fills the cursor window here rather than on the UI thread.
		c.getCount();
		return c;
	}

	@Override
	public void deliverResult(Cursor c) {
		if (isReset()) {
			if (c != null) {
				c.close();
			}
			return;
		}
		Cursor old = cursor;
		cursor = c;
		if (isStarted()) {
			super.deliverResult(c);
		}
		// Closed only after the receiver has swapped to the new cursor.
		if (old != null && old != c && !old.isClosed()) {
			old.close();
		}
	}

	@Override
	protected void onStartLoading() {
		if (cursor != null) {
			deliverResult(cursor);
		}
		if (takeContentChanged() || cursor == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	public void onCanceled(Cursor c) {
		if (c != null && !c.isClosed()) {
			c.close();
		}
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		cursor = null;
	}
}

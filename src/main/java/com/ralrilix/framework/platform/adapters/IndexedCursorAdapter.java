package com.ralrilix.framework.platform.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.widget.AlphabetIndexer;
import android.widget.SectionIndexer;

/**
 * Cursor adapter whose sections are the letters A-Z, found on the first letter of the column
 * given by getIndexColumn. The cursor must be sorted on that column.
 */
public abstract class IndexedCursorAdapter extends CursorAdapter implements SectionIndexer {

	private static final String ALPHABET = " ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private AlphabetIndexer indexer;

	public IndexedCursorAdapter(Context context, Cursor cursor, int flags) {
		super(context, cursor, flags);
		indexer = indexerFor(cursor);
	}

	/**
	 * Returns the index, in the given cursor, of the column the sections are built from. It is
	 * also called from the constructor, so it should only read the cursor.
	 */
	protected abstract int getIndexColumn(Cursor c);

	@Override
	public Cursor swapCursor(Cursor newCursor) {
		indexer = indexerFor(newCursor);
		return super.swapCursor(newCursor);
	}

	private AlphabetIndexer indexerFor(Cursor c) {
		return (c != null) ? new AlphabetIndexer(c, getIndexColumn(c), ALPHABET) : null;
	}

	@Override
	public Object[] getSections() {
		return (indexer != null) ? indexer.getSections() : new Object[0];
	}

	@Override
	public int getPositionForSection(int section) {
		return (indexer != null) ? indexer.getPositionForSection(section) : 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return (indexer != null) ? indexer.getSectionForPosition(position) : 0;
	}
}

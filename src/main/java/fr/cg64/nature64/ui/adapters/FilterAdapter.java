package fr.cg64.nature64.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import fr.cg64.nature64.R;
import fr.cg64.nature64.utils.IconProvider;

/**
 * Adapter used in filters to list all POIs with a checkbox. Wrapping a POI provided by a cursor.
 */
public class FilterAdapter extends BaseAdapter {

	/** The parent context */
	private Context mContext;

	/** Pixel conversion value */
	float px;

	/** Adapter's data set */
	private Cursor mCursor;

	/**
	 * Simple constructor to prepare the data for the grid view.
	 * 
	 * @param c
	 *            the Context
	 * @param cursor
	 *            the Cursor to query for data
	 */
	public FilterAdapter(Context c, Cursor cursor) {
		mContext = c;
		mCursor = cursor;
		// 50dp converted to pixels for the current screen, for example 100px at a density of 2.0.
		px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, mContext.getResources().getDisplayMetrics());
	}

	/**
	 * {@inheritDoc}
	 */
	public int getCount() {
		return mCursor != null ? mCursor.getCount() : 0;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getItem(int position) {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * {@inheritDoc}
	 */
	// Create a new CheckBox for each item referenced by the Adapter
	public View getView(int position, View convertView, ViewGroup parent) {

		CheckBox button;
		// Size, gravity and background are set only on new CheckBoxes; recycled ones keep them.
		if (convertView == null) {
			// if it's not recycled, initialize some attributes
			button = new CheckBox(mContext);
			button.setLayoutParams(new AbsListView.LayoutParams((int) px,
					(int) px));
			button.setGravity(Gravity.CENTER);
			button.setBackgroundResource(R.drawable.filter_button_background);
		} else {
			button = (CheckBox) convertView;
		}

		// The cursor must be positioned before reading, because rows can be drawn in any order.
		mCursor.moveToPosition(position);

		// The icon is looked up from the POI id
		button.setButtonDrawable(IconProvider.getPOIIcon(mCursor.getString(mCursor.getColumnIndex("_id"))));

		return button;
	}
}

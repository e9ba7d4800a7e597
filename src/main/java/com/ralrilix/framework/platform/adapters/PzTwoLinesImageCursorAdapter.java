/*
 * Binds each cursor row to a list row showing an image, a title and a subtitle. The constructor
 * calls init, which runs the subclass's getResources to set the view ids. newView inflates
 * layoutRes and stores the found views in a ViewHolder tag. bindView reads the column indexes once
 * through getColumns, then fills the holder's views from the current row.
 */
package com.ralrilix.framework.platform.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ralrilix.framework.R;

public abstract class PzTwoLinesImageCursorAdapter extends IndexedCursorAdapter {

	protected int layoutRes;
	protected int pictureRes;
	protected int titleRes;
	protected int subtitleRes;
	
	/**
	 * Staying at -1 means the columns are unread, so getColumns must set it, or bindView calls
	 * getColumns again for every row.
	 */
	protected int colNumID = -1;
	protected int colNumTitle;
	protected int colNumImage;
	protected int colNumSubtitle;
	
	protected AQuery aq;
	protected LayoutInflater inflater;
	
	public static class ViewHolder {
		public ImageView pictureIV;
		public TextView titleTV;
		public TextView subtitleTV;
	}

	public PzTwoLinesImageCursorAdapter(Context context, Cursor cursor, int flags, int layoutRes) {
		super(context, cursor, flags);
		this.layoutRes = layoutRes;
		init(context, cursor);
	}
	
	/**
	 * Called on bind while colNumID is unset, to read column indexes
	 * @param c current cursor that belongs to listView
	 */
	protected abstract void getColumns(Cursor c);
	
	/**
	 * Called on init to set view resource Ids
	 */
	protected abstract void getResources();
 	
	/**
	 * Called when passing image download url to AQuery
	 * @param c current cursor that belongs to listView
	 * @return url
	 */
	protected abstract String getImageURL(Cursor c);
	

	private void init(Context context, Cursor c){
		aq = new AQuery(context);
		inflater = LayoutInflater.from(context);

		// This runs inside the superclass constructor, so the resource ids are set before any
		// newView call.
		getResources();
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		AQuery itemaq = aq.recycle(view);
		
		if (colNumID == -1) getColumns(cursor);
		// The holder comes from newView; a view not created there has no holder tag.
		ViewHolder holder = (ViewHolder) view.getTag();
		
		// A keyed tag stores the row id without replacing the holder kept in the plain tag.
		view.setTag(R.string.tag_id, cursor.getString(colNumID));

		itemaq.id(holder.pictureIV).image(getImageURL(cursor), true, true, 0, 0, null, AQuery.FADE_IN_FILE);
		itemaq.id(holder.titleTV).text(cursor.getString(colNumTitle));
		itemaq.id(holder.subtitleTV).text(cursor.getString(colNumSubtitle));

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = inflater.inflate(layoutRes, parent, false);
		
		ViewHolder holder = new ViewHolder();
		holder.pictureIV = (ImageView) v.findViewById(pictureRes);
		holder.titleTV = (TextView) v.findViewById(titleRes);
		holder.subtitleTV = (TextView) v.findViewById(subtitleRes);
		
		v.setTag(holder);
		
		return v;
	}
}

/*
 * Binds agenda rows from a database cursor to list items that show a name, a theme, a public and a
 * two-line date label. newView inflates the row layout and caches its four text views in a holder
 * stored as the view's tag. bindView reads that holder back, so it relies on views made by
 * newView.
 */
package fr.cg64.nature64.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.ralrilix.framework.utils.PzDate;
import com.ralrilix.framework.utils.PzString;

import fr.cg64.nature64.R;

public class AgendaCursorAdapter extends  CursorAdapter {
    private int mLayout;
    private LayoutInflater mInflater;
    private String name;
	private String theme;
	private String targetedPublic;
	private String dateStart;
	private String dateEnd;
	private String date;
	private String dateFull;
	
	/**
	 * Format the cursor's date columns are parsed with.
	 */
	private static final String PATTERN_DATE = "yyyy-MM-dd";
	
	public AgendaCursorAdapter (Context context, int layout, Cursor c) {
		super(context,c);
   		mLayout = layout;
   		mInflater = LayoutInflater.from(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor c) {
		ViewHolder holder = (ViewHolder) view.getTag();
		name = c.getString(c.getColumnIndex("name"));
		theme = c.getString(c.getColumnIndex("theme"));
		targetedPublic = c.getString(c.getColumnIndex("public"));
		dateStart = c.getString(c.getColumnIndex("start_date"));
		dateEnd = c.getString(c.getColumnIndex("end_date"));
		date = c.getString(c.getColumnIndex("date"));

		// A range label is used only when start and end are both present and differ; each is shown
		// as day/month after "du" and "au".
		if( !PzString.isEmptyOrNullOrStringNull(dateStart) && !PzString.isEmptyOrNullOrStringNull(dateEnd) &&
		    !dateStart.equals(dateEnd) ) {
			dateFull = "du " + PzDate.getFormattedDateFromString(dateStart, PATTERN_DATE, "dd/MM") +
					"\nau " + PzDate.getFormattedDateFromString(dateEnd, PATTERN_DATE, "dd/MM");
			// The size is set in both branches because views are recycled, so a reused view would
			// otherwise keep the previous row's size.
			holder.dateTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		}else{
			// Otherwise the "date" column is shown as day number over month name, even when equal
			// start and end dates exist.
			dateFull = PzDate.getFormattedDateFromString(date, PATTERN_DATE, "dd") +
					"\n" + PzDate.getFormattedDateFromString(date, PATTERN_DATE, "MMM");
			holder.dateTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		}

		holder.nameTV.setText(name);
		holder.themeTV.setText(theme);
		holder.targetedPublicTV.setText(targetedPublic);
		holder.dateTV.setText(dateFull);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = mInflater.inflate(mLayout, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.nameTV = (TextView) v.findViewById(R.id.agenda_item_name);
        holder.themeTV = (TextView) v.findViewById(R.id.agenda_item_theme);
        holder.targetedPublicTV = (TextView) v.findViewById(R.id.agenda_item_public);
        holder.dateTV = (TextView) v.findViewById(R.id.agenda_item_date);
        // The tag lets bindView reach the text views without another findViewById on recycled
        // rows.
        v.setTag(holder);
        return v;
	}

    static class ViewHolder {
    	private TextView nameTV, themeTV, targetedPublicTV, dateTV;
    }

}

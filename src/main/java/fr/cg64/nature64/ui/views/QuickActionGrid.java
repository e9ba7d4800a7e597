/*
 * Lays out the popup's actions as rows of three fixed-width cells, each showing an icon above its
 * title. The rows are rebuilt from the action list each time the base popup populates, and a
 * cell's click reports its index in that list.
 */
package fr.cg64.nature64.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Quick actions as a grid of icons with their titles below, three per row.
 */
public class QuickActionGrid extends QuickActionWidget {

	private static final int COLUMNS = 3;
	private static final int CELL_WIDTH_DP = 90;
	private static final int PADDING_DP = 8;

	private final Context mContext;
	private final LinearLayout mGrid;

	public QuickActionGrid(Context context) {
		super(context);
		mContext = context;
		mGrid = new LinearLayout(context);
		mGrid.setOrientation(LinearLayout.VERTICAL);
		setContentView(mGrid);
	}

	@Override
	protected void populateQuickActions(List<QuickAction> quickActions) {
		// Old rows are cleared first because this runs at every show.
		mGrid.removeAllViews();
		float density = mContext.getResources().getDisplayMetrics().density;
		int padding = (int) (PADDING_DP * density);
		LinearLayout row = null;
		for (int i = 0; i < quickActions.size(); i++) {
			// A new row starts at indices 0, 3, 6 and so on, so seven actions give rows of 3, 3
			// and 1 cells. row is never null when it is used, because index 0 always creates it.
			if (i % COLUMNS == 0) {
				row = new LinearLayout(mContext);
				mGrid.addView(row);
			}
			QuickAction action = quickActions.get(i);
			TextView cell = new TextView(mContext);
			cell.setCompoundDrawablesWithIntrinsicBounds(null, action.mDrawable, null, null);
			cell.setText(action.mTitle);
			cell.setTextColor(Color.BLACK);
			cell.setGravity(Gravity.CENTER);
			cell.setPadding(padding, padding, padding, padding);
			final int position = i;
			cell.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onQuickActionClicked(position);
				}
			});
			row.addView(cell, new LinearLayout.LayoutParams((int) (CELL_WIDTH_DP * density),
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}
}

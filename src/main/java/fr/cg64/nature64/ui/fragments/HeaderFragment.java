/*
 * Builds a header bar from a layout holding a title and two image buttons, and lets the hosting
 * screen set the title and each button's icon, click listener and visibility. The view fields are
 * filled only in onCreateView, so any setter called before the view exists does nothing. The
 * fragment also keeps a quick action widget that other code can fetch and show, and its nested
 * action type tints every icon black.
 */
package fr.cg64.nature64.ui.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import fr.cg64.nature64.R;
import fr.cg64.nature64.ui.views.QuickAction;
import fr.cg64.nature64.ui.views.QuickActionWidget;

public class HeaderFragment extends Fragment {
	private QuickActionWidget mGrid;
	
	private TextView mTitle = null;
	private ImageButton mLeftButton = null;
	private ImageButton mRightButton = null;

	/**
	 * Keeps the three child views in fields so the setters can update them later; the layout is
	 * not attached to the container here.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.header_fragment, container, false);
		mTitle = (TextView)v.findViewById(R.id.header_title);
		mLeftButton = (ImageButton)v.findViewById(R.id.header_left_button);
		mRightButton = (ImageButton)v.findViewById(R.id.header_right_button);
		return v;
	}

	public void setTitle(String title) {
		if (mTitle != null) {
			mTitle.setText(title);
		}
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the button's space, so the title does not shift when a
	 * button is hidden; the icon and listener are set even on a hidden button.
	 */
	public void setLeftButton(int iconRes, View.OnClickListener onClickListener, boolean isDisplayed) {
		if (mLeftButton != null) {
			mLeftButton.setVisibility(isDisplayed ? View.VISIBLE : View.INVISIBLE);
			mLeftButton.setOnClickListener(onClickListener);
			mLeftButton.setImageResource(iconRes);
		}
	}
	
	public void setRightButton(int iconRes, View.OnClickListener onClickListener, boolean isDisplayed) {
		if (mRightButton != null) {
			mRightButton.setVisibility(isDisplayed ? View.VISIBLE : View.INVISIBLE);
			mRightButton.setOnClickListener(onClickListener);
			mRightButton.setImageResource(iconRes);
		}
	}
	
	public QuickActionWidget getQuickActionGrid() {
		return mGrid;
	}
	
	/**
	 * The grid must not be null because the listener is set on it at once; it replaces any grid
	 * stored before.
	 */
	public void setQuickActionGrid(QuickActionWidget grid, QuickActionWidget.OnQuickActionClickListener quickActionListener) {
		mGrid = grid;
		mGrid.setOnQuickActionClickListener(quickActionListener);
	}
	
	
	
	
	private QuickActionWidget.OnQuickActionClickListener mActionListener = new QuickActionWidget.OnQuickActionClickListener() {
		public void onQuickActionClicked(QuickActionWidget widget, int position) {
			Toast.makeText(getActivity(), "Item " + position + " clicked", Toast.LENGTH_SHORT).show();
		}
	};
	
	public static class MyQuickAction extends QuickAction {
		/**
		 * Multiplying by black and then adding black zeroes the red, green and blue of every pixel
		 * while keeping alpha, so a pixel of (200, 120, 40) becomes (0, 0, 0).
		 */
		private static final ColorFilter BLACK_CF = new LightingColorFilter(Color.BLACK, Color.BLACK);
		
		public MyQuickAction(Context ctx, int drawableId, int titleId) {
			super(ctx, buildDrawable(ctx, drawableId), titleId);
		}

		private static Drawable buildDrawable(Context ctx, int drawableId) {
			Drawable d = ctx.getResources().getDrawable(drawableId);
			d.setColorFilter(BLACK_CF);
			return d;
		}
	}
}

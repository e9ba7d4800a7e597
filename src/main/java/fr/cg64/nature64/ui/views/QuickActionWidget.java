package fr.cg64.nature64.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup of quick actions shown under an anchor view. Positions are 0-based, in the order the
 * actions were added. A click tells the listener the position, then dismisses the popup.
 */
public abstract class QuickActionWidget extends PopupWindow {

	public static interface OnQuickActionClickListener {
		void onQuickActionClicked(QuickActionWidget widget, int position);
	}

	private final List<QuickAction> mQuickActions = new ArrayList<QuickAction>();
	private OnQuickActionClickListener mListener;

	public QuickActionWidget(Context context) {
		super(context);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background and focus let a touch outside or the back key close the popup.
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public void addQuickAction(QuickAction action) {
		mQuickActions.add(action);
	}

	/**
	 * Returns null for a position that was not added (the push entry is left out below API 8).
	 */
	public QuickAction getQuickAction(int position) {
		return position < mQuickActions.size() ? mQuickActions.get(position) : null;
	}

	public void setOnQuickActionClickListener(OnQuickActionClickListener listener) {
		mListener = listener;
	}

	/**
	 * The views are rebuilt at each show, so a drawable changed through getQuickAction appears.
	 */
	public void show(View anchor) {
		populateQuickActions(mQuickActions);
		showAsDropDown(anchor);
	}

	/**
	 * Builds the content view for the actions; each action's view calls onQuickActionClicked with
	 * its position.
	 */
	protected abstract void populateQuickActions(List<QuickAction> quickActions);

	protected void onQuickActionClicked(int position) {
		mListener.onQuickActionClicked(this, position);
		dismiss();
	}
}

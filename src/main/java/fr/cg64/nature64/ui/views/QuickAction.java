package fr.cg64.nature64.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickActionWidget: an icon and a title. mDrawable may be replaced from outside;
 * the widget shows the new one at its next show().
 */
public class QuickAction {

	public Drawable mDrawable;
	public CharSequence mTitle;

	public QuickAction(Context ctx, Drawable d, int titleId) {
		mDrawable = d;
		mTitle = ctx.getString(titleId);
	}
}

package com.ralrilix.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.ralrilix.framework.network.PzImageDownloader;

/**
 * PzUI is a collection of useful UI oriented functions
 * 
 */
public class PzUI {

	/**
	 * Convert DP to pixels
	 * @param dp
	 * @param context
	 * @return pixels
	 */
	public static float convertDpToPixel(float dp, Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// The 160 dpi screen is the baseline where one dp is one pixel, and 160f keeps the ratio
		// fractional. For example, 10 dp at 240 dpi is 10 * 1.5 = 15 px.
		return dp * (metrics.densityDpi / 160f);
	}

	/**
	 * Convert pixels to DP
	 * @param px
	 * @param context
	 * @return dp
	 */
	public static float convertPixelsToDp(float px, Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// This is the inverse of convertDpToPixel. For example, 30 px at 320 dpi is 30 / 2 = 15
		// dp.
		return px / (metrics.densityDpi / 160f);
	}

	/**
	 * This function will set the specified text on a TextView. If the text is null or empty the TextView will be set to GONE.
	 * If establishments other views that will as well disappear in case textView disappears
	 * @param viewToFill
	 * @param data
	 * @param othersToHide
	 */
	public static void fillOrHideTextView(TextView viewToFill, String data, View ... othersToHide){
		//Fill label
		if(!TextUtils.isEmpty(data) && !data.equals("null")){
			// The literal text "null" counts as empty too. Filling shows the view again, as a
			// recycled view may have been hidden by an earlier call.
			viewToFill.setText(data);
			viewToFill.setVisibility(View.VISIBLE);
		}else{
			viewToFill.setVisibility(View.GONE);
			//Hide others views
			if(othersToHide != null){
				// othersToHide is null only when the caller passes an explicit null. With no extra
				// arguments it is an empty array.
				for(View v : othersToHide){
					v.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * This function will download and set the specified image on a ImageView. If the image's url is null or empty the ImageView will be set to GONE.
	 * Also establishments other views that will as well disappear in case imageView disappears. 
	 */
	@Deprecated
	public static void fillOrHideImageView(Context ctx, PzImageDownloader imageDownloader, ImageView viewToFill, String data, int laodingPlaceHolderRes,
			int nullPlaceholderRes, int errorPlaceholderRes, ScaleType scaleType, View ... othersToHide){
		//Fill label
		if(!TextUtils.isEmpty(data) && !data.equals("null")){
			// In this variant an empty URL always means GONE. The overload below lets the caller
			// pick the visibility.
			imageDownloader.download(ctx, data, viewToFill, laodingPlaceHolderRes, nullPlaceholderRes, errorPlaceholderRes, scaleType);
		}else{
			viewToFill.setVisibility(View.GONE);
			//Hide others views
			if(othersToHide != null){
				for(View view : othersToHide){
					view.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * This function will download and set the specified image on a ImageView. If the image's url is null or empty the ImageView will be set to the given visibility.
	 * Also establishments other views that will as well get that visibility in case imageView disappears. 
	 */
	public static void fillOrHideImageView(Context ctx, int viewVisibility, PzImageDownloader imageDownloader, ImageView viewToFill, String data, int laodingPlaceHolderRes,
			int nullPlaceholderRes, int errorPlaceholderRes, ScaleType scaleType, View ... othersToHide){
		//Fill label
		if(!TextUtils.isEmpty(data) && !data.equals("null")){
			imageDownloader.download(ctx, data, viewToFill, laodingPlaceHolderRes, nullPlaceholderRes, errorPlaceholderRes, scaleType);
		}else{
			// viewVisibility is applied as given, so it should be one of the View visibility
			// constants.
			viewToFill.setVisibility(viewVisibility);
			//Hide others views
			if(othersToHide != null){
				for(View v : othersToHide){
					v.setVisibility(viewVisibility);
				}
			}
		}
	}

	/**
	 * This function will automatically set the list view height so it scroll works
	 * @param listViewrowHeightDP is the list row height in DP.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView, int listViewrowHeightDP) {

		Resources r = listView.getResources();
		ListAdapter listAdapter = listView.getAdapter(); 
		if (listAdapter != null) {

			int totalHeight = 0;
			// The measure width is capped by the list's current width, which is 0 before the list
			// has been laid out.
			int desiredWidth = MeasureSpec.makeMeasureSpec(listView.getWidth(), MeasureSpec.AT_MOST);

			for (int i = 0; i < listAdapter.getCount(); i++) {
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(desiredWidth, MeasureSpec.UNSPECIFIED);
				// The height comes from the fixed dp row height, not from the measured row. The
				// float is truncated on each add. For example, 48 dp at density 2.0 gives 96 px
				// per row, so 5 rows give 480 px.
				totalHeight += TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, listViewrowHeightDP, r.getDisplayMetrics());
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// There are count - 1 dividers between the rows, none without rows. For example, 480 + 4 * 2
			// px dividers = 488 px.
			params.height = totalHeight + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
			listView.setLayoutParams(params);
			listView.requestLayout();
		}
	}

	/**
	 * Helper function to create a TabHost's Tab easly
	 */
	public static void setTab(Context ctx, Resources resources, TabHost tabHost, Class<?> activity, int tabNameId, int TabIconId){
		Intent intent = new Intent().setClass(ctx, activity);
		String tabName = ctx.getString(tabNameId);
		// The localized tab name is used both as the tab tag and as the indicator label, so two
		// tabs with the same name share a tag.
		TabSpec tabSpec = tabHost.newTabSpec(tabName).setIndicator(tabName, resources.getDrawable(TabIconId)).setContent(intent);
		tabHost.addTab(tabSpec);
	}

	/**
	 * Hide keyboard display no matter what
	 * @param view to take reference of the actual context
	 */
	public static void hideSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Display the soft keyboard when the hardware keyboard is hidden
	 * @param view to take reference of the actual context
	 */
	public static void showSoftkeyboard(View view){
		showSoftkeyboard(view, null);
	}
	
	/**
	 * Display the soft keyboard when the hardware keyboard is hidden
	 * @param view to take reference of the actual context
	 */
	public static void showSoftkeyboard(View view, ResultReceiver resultReceiver){
		Configuration config = view.getContext().getResources().getConfiguration();
		//only when the hardware keyboard is hidden
		if (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
			InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// The receiver, when given, is told whether the keyboard was shown or hidden.
			if(resultReceiver != null)
				imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT, resultReceiver);
			else
				imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * Resize a view to the screen width keeping the given ratio
	 *
	 * @param widthOnHeightRatio is the width / height ratio used to calculate the height
	 * @param viewToResize is the view to be resized
	 */
	@SuppressWarnings("deprecation")
	public static void resizeHeader(Activity activityContext, float widthOnHeightRatio, View viewToResize){
		Display display = activityContext.getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth();  // deprecated
		ViewGroup.LayoutParams lp = viewToResize.getLayoutParams();
		lp.width = width;
		// The height is the screen width divided by the ratio, then truncated. For example, 1080 /
		// (16 / 9f) = 607.
		lp.height = (int) (width / widthOnHeightRatio);
		viewToResize.setLayoutParams(lp);
	}

	/**
	 * Get current screen width
	 * @param activityContext used to get the current screen width
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static int getScreenWidth(Activity activityContext){
		Display display = activityContext.getWindowManager().getDefaultDisplay(); 
		return display.getWidth();
	}

	/**
	 * Get a pixel value from dp given the TypedValue.DIP or sp given the TypedValue.SP constants
	 */
	public static float convertToPx(Context context, float value, int TypedValue_DIMENTION){
		Resources r = context.getResources();
		// The unit must be a TypedValue.COMPLEX_UNIT_* constant, such as COMPLEX_UNIT_DIP or
		// COMPLEX_UNIT_SP.
		return TypedValue.applyDimension(TypedValue_DIMENTION, value, r.getDisplayMetrics());
	}

	 /**
	  * Method to hide image and status bars in activity (Lights OUT mode)
	  * @param mainView need to be e root view (from the activity) for this to work
	  */
	 public static void lightsOutMode(View mainView) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mainView.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mainView.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
		}
	 }
}

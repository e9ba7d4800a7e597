package com.google.android.gms.analytics;

// Stand-in for Google Analytics v4 (tracking service, not served): hands out trackers that keep and log the screen views.

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics sInstance;

	private final Context mContext;

	private GoogleAnalytics(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics(context);
		}
		return sInstance;
	}

	/** configResId: the XML resource holding the tracker's settings; its name labels the log lines. */
	public Tracker newTracker(int configResId) {
		return new Tracker(mContext.getResources().getResourceEntryName(configResId));
	}
}

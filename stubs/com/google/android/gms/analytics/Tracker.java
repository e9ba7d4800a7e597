package com.google.android.gms.analytics;

// Stand-in for Google Analytics v4 (tracking service, not served): keeps and logs the screen views instead of sending them.

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	private final String mName;
	private String mScreenName;
	private final List<Map<String, String>> mSentHits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	Tracker(String name) {
		mName = name;
	}

	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	/** The hit gets the current screen name ("&cd"), as a real tracker adds it. */
	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(params);
		hit.put("&cd", mScreenName);
		mSentHits.add(hit);
		Log.i("Analytics", mName + ": " + hit.get("&t") + " " + mScreenName);
	}

	/** The hits sent so far, oldest first. */
	public List<Map<String, String>> getSentHits() {
		return Collections.unmodifiableList(new ArrayList<Map<String, String>>(mSentHits));
	}
}

package com.facebook.share.model;

// Stand-in for the Facebook SDK 4.x (sign-in/sharing service, not served): what a share dialog shares.

import android.net.Uri;

public abstract class ShareContent {

	private final Uri mContentUrl;

	protected ShareContent(Uri contentUrl) {
		mContentUrl = contentUrl;
	}

	public Uri getContentUrl() {
		return mContentUrl;
	}
}

package com.facebook.share.widget;

// Stand-in for the Facebook SDK 4.x (sign-in/sharing service, not served): logs and keeps what would have been shared.

import android.app.Activity;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ShareDialog {

	private static final List<ShareContent> sShared = Collections.synchronizedList(new ArrayList<ShareContent>());

	private final Activity mActivity;

	public ShareDialog(Activity activity) {
		mActivity = activity;
	}

	/** Links can be shared once the SDK is initialised. */
	public static boolean canShow(Class<? extends ShareContent> contentType) {
		return FacebookSdk.isInitialized() && ShareLinkContent.class.isAssignableFrom(contentType);
	}

	public void show(ShareContent content) {
		sShared.add(content);
		Log.i("Facebook", mActivity.getClass().getSimpleName() + " shares " + content);
	}

	/** Everything shown for sharing so far, oldest first. */
	public static List<ShareContent> getSharedContents() {
		return new ArrayList<ShareContent>(sShared);
	}
}

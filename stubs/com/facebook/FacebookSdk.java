package com.facebook;

// Stand-in for the Facebook SDK 4.x (sign-in/sharing service, not served): initialisation only.

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

	private static Context sApplicationContext;

	public static synchronized void sdkInitialize(Context context) {
		sApplicationContext = context.getApplicationContext();
		Log.i("Facebook", "SDK initialised for " + sApplicationContext.getPackageName());
	}

	public static synchronized boolean isInitialized() {
		return sApplicationContext != null;
	}
}

package com.ralrilix.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;
import java.util.UUID;

public class PzAndroidSystem {

	private static final String UDID_PREFS = "pz_system";
	private static final String KEY_UDID = "udid";

	/**
	 * The device's ANDROID_ID (no phone permission needed); null on a device that has none
	 */
	public static String getAndroidUdid(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * The ANDROID_ID, or on a device without one an id generated once and kept by the application
	 */
	public static String getAndroidUdidGenerated(Context context) {
		String udid = getAndroidUdid(context);
		if (udid == null) {
			SharedPreferences prefs = context.getSharedPreferences(UDID_PREFS, Context.MODE_PRIVATE);
			udid = prefs.getString(KEY_UDID, null);
			if (udid == null) {
				udid = UUID.randomUUID().toString();
				prefs.edit().putString(KEY_UDID, udid).commit();
			}
		}
		return udid;
	}

	public static int getAndroidVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * versionName of the application, null if the package cannot be read
	 */
	public static String getApplicationVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			PzLog.e("Cannot read the application version: " + e.getMessage());
			return null;
		}
	}

	/**
	 * The current locale, the one PzLanguageManager sets from the application language
	 */
	public static Locale getLocale() {
		return Locale.getDefault();
	}
}

/*
 * Static switches gate each level's output to android.util.Log; every message goes under
 * APPLICATION_NAME except through the two-argument d.
 */
package com.ralrilix.framework.utils;

import android.util.Log;

/**
 * android.util.Log under the application's tag, each level can be switched off
 */
public class PzLog {

	/**
	 * Public and mutable, so a change affects every later message of every level.
	 */
	public static String APPLICATION_NAME = "PzFramework";

	public static boolean LOG_DEBUG_ENABLED = true;
	public static boolean LOG_ERROR_ENABLED = true;
	public static boolean LOG_WARNING_ENABLED = true;
	public static boolean LOG_VERBOSE_ENABLED = true;

	public static void d(String msg) {
		// Delegates to the two-argument form so the debug switch is checked in one place.
		d(APPLICATION_NAME, msg);
	}

	public static void d(String tag, String msg) {
		if (LOG_DEBUG_ENABLED) {
			Log.d(tag, msg);
		}
	}

	public static void e(String msg) {
		if (LOG_ERROR_ENABLED) {
			Log.e(APPLICATION_NAME, msg);
		}
	}

	public static void w(String msg) {
		if (LOG_WARNING_ENABLED) {
			Log.w(APPLICATION_NAME, msg);
		}
	}
}

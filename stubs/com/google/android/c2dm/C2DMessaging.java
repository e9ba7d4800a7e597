package com.google.android.c2dm;

// Stand-in for Google's C2DM client library (device push service, not served): registration ids are made on the device and handed to the app's push service.

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * State kept in the SharedPreferences file "com.google.android.c2dm": the registration id under
 * "dm_registration" and, once the app's server accepted it, "dm_registration_sent" = true.
 */
public class C2DMessaging {

	private static final String PREFERENCE = "com.google.android.c2dm";
	private static final String REGISTRATION_ID = "dm_registration";
	private static final String REGISTRATION_SENT = "dm_registration_sent";

	/** The app's push service: APP_PACKAGE.c2dm.C2DMReceiver. */
	private static Intent serviceIntent(Context context, String action) {
		return new Intent(action).setClassName(context, context.getPackageName() + ".c2dm.C2DMReceiver");
	}

	/** Makes a registration id (the one already held, if any), stores it and hands it to the app's push service. */
	public static void register(Context context, String senderId) {
		String id = getRegistrationId(context);
		if (id.isEmpty()) {
			id = "APA91-" + UUID.randomUUID();
			prefs(context).edit().putString(REGISTRATION_ID, id).commit();
		}
		context.startService(serviceIntent(context, C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT)
				.putExtra(C2DMBaseReceiver.EXTRA_REGISTRATION_ID, id));
	}

	/** Drops the registration id and tells the app's push service, which then unregisters from its server. */
	public static void unregister(Context context) {
		prefs(context).edit().remove(REGISTRATION_ID).commit();
		context.startService(serviceIntent(context, C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT)
				.putExtra(C2DMBaseReceiver.EXTRA_UNREGISTERED, context.getPackageName()));
	}

	/** The registration id, or "" when the device is not registered. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(REGISTRATION_ID, "");
	}

	/** Registered with the push service and the id accepted by the app's server. */
	public static boolean isGoogleRegistered(Context context) {
		return !getRegistrationId(context).isEmpty() && prefs(context).getBoolean(REGISTRATION_SENT, false);
	}

	public static void setRegistrationIdSentStatus(Context context) {
		prefs(context).edit().putBoolean(REGISTRATION_SENT, true).commit();
	}

	public static void removeRegistrationIdSentStatus(Context context) {
		prefs(context).edit().remove(REGISTRATION_SENT).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
	}
}

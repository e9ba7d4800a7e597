package com.google.android.c2dm;

// Stand-in for Google's C2DM client library (device push service, not served): the app's push service receives here what C2DMessaging hands it.

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Base of the app's push service. C2DMessaging starts it with a REGISTRATION intent (extra
 * registration_id, or unregistered) and a message arrives as a RECEIVE intent carrying the message
 * extras (alert, badge).
 */
public abstract class C2DMBaseReceiver extends IntentService {

	public static final String REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String C2DM_INTENT = "com.google.android.c2dm.intent.RECEIVE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_UNREGISTERED = "unregistered";

	private static final String TAG = "C2DM";

	/**
	 * Screens told of the outcome of a (un)registration with the app's server. A set, so a listener
	 * added twice is told once; copy-on-write, as callbacks run while screens come and go.
	 */
	protected static final Set<OnPushListener> mListeners = new CopyOnWriteArraySet<OnPushListener>();

	public interface OnPushListener {
		void onPushRegistered();

		void onPushRegistrationError();

		void onPushUnregistered();

		void onPushUnregistrationError();
	}

	public C2DMBaseReceiver(String senderId) {
		super(senderId);
	}

	public static void addOnPushListener(OnPushListener listener) {
		mListeners.add(listener);
	}

	public static void removeOnPushListener(OnPushListener listener) {
		mListeners.remove(listener);
	}

	protected abstract void onMessage(Context context, Intent intent);

	public abstract void onError(Context context, String errorId);

	public abstract void onRegistered(Context context, String registrationId) throws IOException;

	public abstract void onUnregistered(Context context);

	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if (REGISTRATION_CALLBACK_INTENT.equals(intent.getAction())) {
			if (intent.getStringExtra(EXTRA_UNREGISTERED) != null) {
				onUnregistered(context);
			} else {
				try {
					onRegistered(context, intent.getStringExtra(EXTRA_REGISTRATION_ID));
				} catch (IOException e) {
					Log.e(TAG, "Registration not sent: " + e.getMessage());
					onError(context, e.getMessage());
				}
			}
		} else if (C2DM_INTENT.equals(intent.getAction())) {
			onMessage(context, intent);
		}
	}
}

/*
 * Receives cloud push messages and registration events, turns each incoming message into a system
 * notification, and reports registration changes to the app server. When a registration ID
 * arrives, a background task builds the register URL, calls it, and marks the ID as sent on an OK
 * status. Building that URL also stores the matching unregister URL in PzWebService, and the
 * unregistration task later calls it. Each outcome becomes a status code that MyUIThread delivers
 * to every listener on the main thread. The most recently constructed receiver is kept in a static
 * field for getInstance.
 */
package fr.cg64.nature64.c2dm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.google.android.c2dm.C2DMessaging;
import com.ralrilix.framework.data.PzWebService;
import com.ralrilix.framework.network.PzJSON;
import com.ralrilix.framework.utils.PzAndroidSystem;
import com.ralrilix.framework.utils.PzLog;

import fr.cg64.nature64.Nature64Application;
import fr.cg64.nature64.R;
import fr.cg64.nature64.ui.activities.SplashActivity;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class C2DMReceiver extends C2DMBaseReceiver {

	/**
	 * One ID is used for every push, so a new message replaces the previous notification and
	 * clearNotifications removes it.
	 */
	public static int NOTIFICATION_ID = 320987903;

	public static String PUSH_REGISTRATION_URL;

	/**
	 * Status codes handed to MyUIThread to choose which listener callback fires.
	 */
	private static final int REGISTRATION_OK = 0;
	private static final int REGISTRATION_ERROR = 1;
	private static final int UNREGISTRATION_OK = 2;
	private static final int UNREGISTRATION_ERROR = 3;

	private static final String STATUS_OK = "OK";

	/**
	 * Set by the constructor, so getInstance returns null until the system has created a receiver.
	 */
	private static C2DMReceiver instance;

	public static C2DMReceiver getInstance() {
		return instance;
	}

	public C2DMReceiver() {
		super(Nature64Application.PUSH_SENDER_ID);
		instance = this;
	}

	public void clearNotifications() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(NOTIFICATION_ID);
	}

	@Override
	public void onRegistered(Context context, String registrationID)
			throws IOException {
		// The server call runs in an AsyncTask, and registrationID becomes the task's only
		// parameter.
		new SendRegistrationKeyToServerTask().execute(registrationID);
	}

	@Override
	public void onUnregistered(Context context) {
		// Calls UNREGISTRATION_URL, which setPushRegistrationUrl fills in during registration.
		new UnregisterFromApplicationServerTask().execute();
	}

	@Override
	protected void onMessage(Context context, Intent intent) {

		Bundle extras = intent.getExtras();

		if (extras != null) {

			Set<String> keys = extras.keySet();

			Iterator<String> it = keys.iterator();

			// Every extra is logged before the two known keys are read.
			while (it.hasNext()) {
				String key = it.next();
				PzLog.e(key + ":" + extras.getString(key));
			}

			String message = extras.getString("alert");
			String badge = extras.getString("badge");
			PzLog.d("C2DM - Message: " + message + "/Badge: " + badge);

			// -1 marks a missing or non-numeric badge: parseInt throws on null or on text such as
			// "abc", the catch keeps -1, and sendNotification then leaves the notification number
			// unset.
			int badgeNbr = -1;

			try {
				badgeNbr = Integer.parseInt(badge);
			} catch (NumberFormatException e) {
			}

			// The alert text serves as both the ticker and the expanded body.
			sendNotification(message, message, badgeNbr);
		}
	}

	private void sendNotification(String tickerMessage,
			String expandedMessage, int badge) {

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		Notification notif = new Notification(R.drawable.icon, tickerMessage,
				System.currentTimeMillis());

		String expandedTitle = getString(R.string.notification_title);

		Intent i = new Intent(this, SplashActivity.class);
		// Tapping the notification opens SplashActivity with reset_notification_counter set to 1.
		i.putExtra("reset_notification_counter", 1);

		PendingIntent launchIntent = PendingIntent.getActivity(this, 0, i, 0);

		notif.setLatestEventInfo(this, expandedTitle, expandedMessage,
				launchIntent);

		// Only the default sound is requested; vibration and lights are not.
		notif.defaults = Notification.DEFAULT_SOUND;

		if (badge != -1) {
			notif.number = badge;
		}

		notificationManager.notify(NOTIFICATION_ID, notif);
	}

	@Override
	public void onError(Context context, String errorId) {
		PzLog.e("C2DM - Error occured: " + errorId);
	}

	private class SendRegistrationKeyToServerTask extends
			AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... registrationID) {

			PzLog.e("RegistrationID: " + registrationID);
			
			// Besides returning the register URL, this call stores both push URLs in PzWebService.
			String requestUrl = setPushRegistrationUrl(
					C2DMReceiver.this, registrationID[0]);
			String res = PzJSON
					.getDistantJSON(requestUrl, C2DMReceiver.this);

			try {
				// The expected shape is {"json":{"status":"OK"}}. A null or malformed response
				// makes parsing throw, which the catch reports as REGISTRATION_ERROR.
				JSONObject file = new JSONObject(res);
				PzLog.d("Application server registration response: "
						+ file.toString(3));

				String status = file.getJSONObject("json").getString("status");
				PzLog.e("Status: " + status);
				PzLog.e("OK: " + status.equals(STATUS_OK));
				if (status.equals(STATUS_OK)) {
					// The ID is recorded as sent only after the server answers OK.
					C2DMessaging.setRegistrationIdSentStatus(C2DMReceiver.this);

					PzLog.d("CD2M - Register to application server -> OK");
					// run is called directly on the worker thread; MyUIThread then reposts itself
					// to the main looper, so no new thread is started.
					new MyUIThread(REGISTRATION_OK).run();

				} else {
					PzLog.e("CD2M - Register to application server -> Status error: "
							+ status);
					new MyUIThread(REGISTRATION_ERROR).run();
				}

			} catch (Exception e) {
				PzLog.e("CD2M - Register to application server -> Error: "
						+ e.getMessage());
				new MyUIThread(REGISTRATION_ERROR).run();
			}

			// The raw response is returned, but onPostExecute does nothing with it.
			return res;
		}

		@Override
		protected void onPostExecute(String jsonFile) {
		}
	}

	private class UnregisterFromApplicationServerTask extends
			AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg) {

			String res = PzJSON.getDistantJSON(
					PzWebService.UNREGISTRATION_URL, C2DMReceiver.this);

			try {
				JSONObject file = new JSONObject(res);
				PzLog.d("Application server registration response: "
						+ file.toString(3));

				String status = file.getJSONObject("json").getString("status");
				if (status.equals(STATUS_OK)) {
					// Clears the sent flag so that a later registration is reported to the server
					// again.
					C2DMessaging
							.removeRegistrationIdSentStatus(C2DMReceiver.this);
					PzLog.d("CD2M - Unregister from application server -> OK");
					new MyUIThread(UNREGISTRATION_OK).run();

				} else {
					PzLog.e("CD2M - Unregister from application server -> Status error: "
							+ status);
					new MyUIThread(UNREGISTRATION_ERROR).run();
				}

			} catch (Exception e) {
				PzLog.e("CD2M - Unregister from application server -> Error: "
						+ e.getMessage());
				new MyUIThread(UNREGISTRATION_ERROR).run();
			}

			return res;
		}

		@Override
		protected void onPostExecute(String jsonFile) {
		}
	}

	/**
	 * Builds both push URLs from the device UDID and the registration ID. For example, udid abc
	 * and token t1 give DOMAIN_WS + "android/notify.json?noenc&udid=abc&token=t1", and the same
	 * query on unnotify.json for unregistration. Only the registration URL is returned.
	 */
	public static String setPushRegistrationUrl(Context context,
			String registrationID) {

		// Udid
		String udid = PzAndroidSystem.getAndroidUdid(context);

		// Configuration des urls d'enregistrement et de désenregistrement au
		// server PUSH
		PzWebService.REGISTRATION_URL = PzWebService.DOMAIN_WS
				+ "android/notify.json?noenc&udid=" + udid + "&token="
				+ registrationID;
		PzWebService.UNREGISTRATION_URL = PzWebService.DOMAIN_WS
				+ "android/unnotify.json?noenc&udid=" + udid
				+ "&token=" + registrationID;

		return PzWebService.REGISTRATION_URL;
	}

	/**
	 * Although it extends Thread, the code here only calls run() directly; the main-looper check
	 * inside run does the thread switch.
	 */
	public class MyUIThread extends Thread {

		private int status;

		public MyUIThread(int status) {
			super();
			this.status = status;
		}

		public void run() {

			// The callbacks update screens: run them on the main thread (a Looper.loop() here held
			// the AsyncTask worker for good).
			if (Looper.myLooper() != Looper.getMainLooper()) {
				// Posting this same object makes run execute again on the main thread, where the
				// check passes and the listeners are called.
				new Handler(Looper.getMainLooper()).post(this);
				return;
			}

			// A status outside the four codes matches no case and calls no listener.
			for (OnPushListener listener : mListeners) {
				switch (status)
				{
				case REGISTRATION_OK:
					listener.onPushRegistered();
					break;

				case REGISTRATION_ERROR:
					listener.onPushRegistrationError();
					break;
					
				case UNREGISTRATION_OK:
					listener.onPushUnregistered();
					break;
					
				case UNREGISTRATION_ERROR:
					listener.onPushUnregistrationError();
					break;
				}
			}
		};
	}
}

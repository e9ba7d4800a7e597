/*
 * Checks push registration from end to end: the first-launch question on the splash screen, the
 * main screen's quick action that switches registration on and off and changes its icon, and how
 * C2DMReceiver turns an incoming message into a notification whose tap clears it. mainScreen
 * drives the first launch up to the main screen. tapPush then presses the push entry and returns
 * the toast it produced. The assertions read the C2DM state, C2DMessaging's shared preferences and
 * the static URL fields of PzWebService after each step.
 */
package fr.cg64.nature64.c2dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;

import com.google.android.c2dm.C2DMessaging;
import com.ralrilix.framework.data.PzWebService;
import com.ralrilix.framework.utils.PzAndroidSystem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import fr.cg64.nature64.Host;
import fr.cg64.nature64.HostRunner;
import fr.cg64.nature64.R;
import fr.cg64.nature64.ui.activities.MainActivity;
import fr.cg64.nature64.ui.activities.SplashActivity;
import fr.cg64.nature64.ui.activities.TutorialActivity;

@RunWith(HostRunner.class)
public class PushTest {

	/**
	 * The Robolectric application, used for strings, C2DM state and shared preferences in every
	 * test.
	 */
	private Application app;

	@Before
	public void boot() {
		// Runs before each test, so every test starts from Host's boot state rather than one left
		// by an earlier test.
		Host.boot();
		app = RuntimeEnvironment.getApplication();
	}

	/** First launch: the push question answered, the tutorial closed, the main screen (its map page) */
	private MainActivity mainScreen(int answer) {
		// A null intent means a plain launch; on a first launch the splash shows the push question
		// as an alert dialog, and the button clicked next decides whether registration starts.
		Host.launch(SplashActivity.class, null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(answer).performClick();
		// Lets the work posted by the click run, so that the tutorial has been started before
		// Host.follow reads it.
		Host.settle();
		((TutorialActivity) Host.follow()).onCloseClick(null);
		Host.settle();
		// The cast fails if closing the tutorial leads anywhere other than MainActivity.
		return (MainActivity) Host.follow();
	}

	/** Taps the push entry (the fifth) of the page's quick actions; gives the toast shown */
	private String tapPush(MainActivity main) {
		// Without this reset, getTextOfLatestToast could return a toast from an earlier tap when
		// this tap shows none.
		ShadowToast.reset();
		// The header's right button opens the quick action grid whose rows are read next.
		main.findViewById(R.id.header_right_button).performClick();
		// Row 1, child 1 is the fifth entry, so the first row holds three; this is the same entry
		// as getQuickAction(4) in pushIcon.
		ViewGroup rows = (ViewGroup) main.getHeader().getQuickActionGrid().getContentView();
		((ViewGroup) rows.getChildAt(1)).getChildAt(1).performClick();
		// Lets the registration or unregistration task finish and show its toast before the toast
		// is read.
		Host.settle();
		return ShadowToast.getTextOfLatestToast();
	}

	private int pushIcon(MainActivity main) {
		// Gives the resource id that entry 4's icon was created from, so tests can tell the
		// register icon from the unregister icon.
		return shadowOf(main.getHeader().getQuickActionGrid().getQuickAction(4).mDrawable).getCreatedFromResId();
	}

	@Test
	public void yesOnFirstLaunchRegistersAndThePushQuickActionToggles() {
		// BUTTON_POSITIVE answers yes to the splash question, so registration must have happened
		// by the time the main screen shows.
		MainActivity main = mainScreen(DialogInterface.BUTTON_POSITIVE);
		assertTrue(C2DMessaging.isGoogleRegistered(app));
		String token = C2DMessaging.getRegistrationId(app);
		// The registration request carries the device udid and the token that C2DMessaging now
		// stores, in the same order as this expected string.
		assertEquals(PzWebService.DOMAIN_WS + "android/notify.json?noenc&udid=" + PzAndroidSystem.getAndroidUdid(app)
				+ "&token=" + token, PzWebService.REGISTRATION_URL);
		assertEquals(R.drawable.picto_quick_alerts_unregister, pushIcon(main));

		// The replacement answers OK to unnotify.json only for the token notify.json left; a later
		// AsyncTask runs after the registration's
		assertEquals(app.getString(R.string.notification_unregister_ok), tapPush(main));
		assertTrue(PzWebService.UNREGISTRATION_URL.endsWith("unnotify.json?noenc&udid=" + PzAndroidSystem.getAndroidUdid(app)
				+ "&token=" + token));
		// Unregistering must also remove the dm_registration_sent flag from C2DM's own
		// preferences.
		assertFalse(app.getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE).contains("dm_registration_sent"));
		assertEquals(R.drawable.picto_quick_alerts_register, pushIcon(main));

		// A second tap registers again, so the entry toggles on each tap and its icon switches
		// back to unregister.
		assertEquals(app.getString(R.string.notification_register_ok), tapPush(main));
		assertTrue(C2DMessaging.isGoogleRegistered(app));
		assertEquals(R.drawable.picto_quick_alerts_unregister, pushIcon(main));
	}

	@Test
	public void aRefusedOrUnansweredRegistrationTellsTheError() {
		// BUTTON_NEGATIVE leaves the device unregistered, so each tapPush below tries to register
		// and its error is read.
		MainActivity main = mainScreen(DialogInterface.BUTTON_NEGATIVE);
		String error = app.getString(R.string.notification_register_error);

		// No udid: the replacement refuses
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
		// With an empty ANDROID_ID the attempt shows the error toast and leaves no registration
		// behind.
		assertEquals(error, tapPush(main));
		assertFalse(C2DMessaging.isGoogleRegistered(app));

		// The app's server unreachable
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60789");
		// Sends the app's requests to port 1 on the loopback address, where the connection is
		// expected to fail, even though a udid is now set.
		PzWebService.DOMAIN_WS = "http://127.0.0.1:1/ws/fr/";
		assertEquals(error, tapPush(main));
		assertFalse(C2DMessaging.isGoogleRegistered(app));
		// After a failed attempt the entry still offers registration.
		assertEquals(R.drawable.picto_quick_alerts_register, pushIcon(main));
	}

	@Test
	public void aMessageIsNotifiedAndOpeningItClearsIt() throws Exception {
		// Delivers a C2DM message straight to the receiver service; the alert extra becomes the
		// notification text and the badge extra becomes its number.
		Host.runService(new Intent(C2DMReceiver.C2DM_INTENT).setClass(app, C2DMReceiver.class)
				.putExtra("alert", "Sortie nature samedi").putExtra("badge", "3"));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The receiver posts under the fixed NOTIFICATION_ID, which the splash later cancels.
		Notification notification = shadowOf(manager).getNotification(C2DMReceiver.NOTIFICATION_ID);
		assertEquals(R.drawable.icon, notification.icon);
		assertEquals("Nature 64", shadowOf(notification).getContentTitle());
		assertEquals("Sortie nature samedi", shadowOf(notification).getContentText());
		// The badge string "3" is parsed into notification.number.
		assertEquals(3, notification.number);

		// Fires the notification's PendingIntent; Robolectric records the activity it starts
		// instead of showing it.
		notification.contentIntent.send();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
		// The notification sets RESET_NOTIFICATION_COUNTER to 1; the default 0 would make this
		// assertion fail if the extra were missing.
		assertEquals(1, opened.getIntExtra(SplashActivity.RESET_NOTIFICATION_COUNTER, 0));
		// Launching the splash with the intent from the notification must cancel the notification,
		// which the next line checks.
		Host.launch(SplashActivity.class, opened);
		assertNull(shadowOf(manager).getNotification(C2DMReceiver.NOTIFICATION_ID));
	}
}

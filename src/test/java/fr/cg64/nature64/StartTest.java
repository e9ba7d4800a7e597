/*
 * Checks the splash screen's start-up paths against HostRunner's web-service replacement. A first
 * launch asks about push notifications and then opens the tutorial. A later launch shows the
 * advert for its delay before the main screen, or goes straight on when no advert arrives. With no
 * network, an exit dialog ends the app. Each test boots Host first. Time is steered with
 * Host.settle, and background work through ShadowPausedAsyncTask's executor.
 */
package fr.cg64.nature64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.widget.ImageView;

import com.ralrilix.framework.data.PzPreferencesManager;
import com.ralrilix.framework.data.PzWebService;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import fr.cg64.nature64.ui.activities.MainActivity;
import fr.cg64.nature64.ui.activities.SplashActivity;
import fr.cg64.nature64.ui.activities.TutorialActivity;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	/**
	 * The running application, used for string resources and for the shadow's queue of started
	 * activities.
	 */
	private final Application mApp = RuntimeEnvironment.getApplication();

	@Before
	public void boot() {
		// Must run before each test: it routes AsyncTasks to the tracked worker that Host.settle
		// waits on and clears local broadcast receivers left by an earlier test.
		Host.boot();
	}

	@Test
	public void firstLaunchAsksForPushSyncsThenOpensTheTutorial() {
		// Runs before any activity, so the application alone has already created the database; 12
		// tables are expected once android_metadata is left out.
		assertEquals(12, Nature64Application.db.getBDD().rawQuery(
				"SELECT name FROM sqlite_master WHERE type='table' AND name<>'android_metadata'", null).getCount());
		assertEquals("fr", Locale.getDefault().getLanguage());
		// DOMAIN_WS is DOMAIN plus the language path, "fr" here from the default locale checked
		// just above.
		assertEquals(PzWebService.DOMAIN + "/ws/fr/", PzWebService.DOMAIN_WS);

		// No intent is passed, as when the app is opened from the launcher.
		SplashActivity splash = Host.launch(SplashActivity.class, null);
		assertTrue(Host.texts(splash).contains("Version 1.0"));
		assertTrue(Host.texts(splash).contains(mApp.getString(R.string.notification_dialog_message)));
		// Declining push still leads on to the tutorial.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.settle();

		Intent next = shadowOf(mApp).getNextStartedActivity();
		assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
		// The extra marks the tutorial as opened during start-up.
		assertTrue(next.getBooleanExtra(TutorialActivity.EXTRA_IS_TRANSITIONNAL, false));
		assertTrue(splash.isFinishing());
		// The stored flag is what makes the next launch take the later-launch path.
		assertEquals(true, PzPreferencesManager.getInstance().getPreference("alreadyLaunched", Boolean.class, false));
	}

	@Test
	public void laterLaunchShowsTheAdvertForItsDelayThenTheMainScreen() throws IOException {
		// With the flag preset there is no push question, which the assertion after setup
		// confirms.
		PzPreferencesManager.getInstance().addPreference("alreadyLaunched", Boolean.class, true);
		long start = SystemClock.uptimeMillis();
		// Built directly rather than with Host.launch, whose settle would let up to a minute pass
		// and run past the advert's delay.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// the sync and the advert's 2 s timer are done, its 3 s delay is not
		Host.settle(2500);
		// The advert shown must match, pixel for pixel, the image the web-service replacement
		// serves.
		ImageView advert = splash.findViewById(R.id.advert_screen);
		try (InputStream image = new FileInputStream("stubs/webservice/data/files/splash/advert_fr.png")) {
			assertTrue(((BitmapDrawable) advert.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeStream(image)));
		}
		assertFalse(splash.isFinishing());

		Host.settle();
		// At least the advert's 3000 ms of uptime must have passed since the activity was built.
		assertTrue(SystemClock.uptimeMillis() - start >= 3000);
		assertEquals(MainActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void laterLaunchWithNoAdvertOpensTheMainScreenAfterTheSync() {
		PzPreferencesManager.getInstance().addPreference("alreadyLaunched", Boolean.class, true);
		// the advert's request gets no answer; the sync ends before the 2 s timer
		ShadowPausedAsyncTask.overrideExecutor(command -> { });
		SplashActivity splash = Host.launch(SplashActivity.class, null);

		// With AsyncTasks dropped, the main screen is already started within launch's settle, with
		// no advert delay.
		assertEquals(MainActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void withNoNetworkNorDataTheExitDialogClosesTheApp() {
		ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network reports the device as offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// nor does the advert's request get an answer
		ShadowPausedAsyncTask.overrideExecutor(command -> { });
		SplashActivity splash = Host.launch(SplashActivity.class, null);
		// Answers the first dialog with its positive button; the error dialog only appears once
		// the app has settled.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();

		// The latest dialog is now the network-error one, whose text texts() finds in the dialog
		// shown over the splash.
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Host.texts(splash).contains(mApp.getString(R.string.splash_network_error)));
		assertFalse(splash.isFinishing());
		// Its positive button finishes the splash, and no next activity is started, so the app
		// closes.
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(mApp).getNextStartedActivity());
	}
}

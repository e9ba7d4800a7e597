/*
 * Drives a SplashActivity subclass under Robolectric and checks the advert flow: an advert fetched
 * from the test web service is shown, a click opens its page with a view intent, and the main
 * activity follows when the timer ends. AQuery's fetch executor is swapped by reflection so that
 * fetches run at a controlled time. The main looper is advanced by hand to reach each scheduled
 * step. With the advert disabled, a 404 or a refused connection, the splash image stays and only
 * the timer leads on.
 */
package com.ralrilix.framework.platform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.androidquery.callback.AbstractAjaxCallback;
import com.google.common.util.concurrent.MoreExecutors;
import com.ralrilix.framework.R;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import fr.cg64.nature64.HostRunner;

@RunWith(HostRunner.class)
@Config(application = Application.class)
public class SplashActivityTest {

	private static final String WS = System.getProperty("nature64.ws.domain");

	/** A caller's splash: the app's splash layout, the replacement's advert */
	public static class Splash extends SplashActivity {
		/**
		 * This is static because configure() runs while the activity is being built, before a test
		 * could reach an instance field.
		 */
		static String advertUrl;
		int mainShown;

		@Override
		protected void configure() {
			baseUrl = WS;
			urlSplashAd = advertUrl;
			layoutRes = R.layout.splash;
			advertRes = R.id.advert_screen;
		}

		@Override
		protected void showMainActivity() {
			// Calls are counted instead of starting anything, so the tests can assert how often
			// the main activity would be shown.
			mainShown++;
		}
	}

	/** AQuery's network work done in turn on the calling thread, so the test knows when it ends */
	@Before
	public void inTurn() {
		ReflectionHelpers.setStaticField(AbstractAjaxCallback.class, "fetchExe", MoreExecutors.newDirectExecutorService());
	}

	@After
	public void inPool() {
		// Setting the field back to null undoes the direct executor installed by inTurn before the
		// next test runs.
		ReflectionHelpers.setStaticField(AbstractAjaxCallback.class, "fetchExe", null);
	}

	private static Splash launch(boolean adEnabled, String advertUrl) {
		SplashActivity.AD_ENABLED = adEnabled;
		Splash.advertUrl = advertUrl;
		return Robolectric.buildActivity(Splash.class).setup().get();
	}

	@Test
	public void theAdvertShowsOpensItsUrlThenTheMainActivityFollows() {
		Splash splash = launch(true, WS + "/ws/fr/android/splashscreen.json?noenc");
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// The time of the first scheduled task, taken before running it, so that the timer for
		// showMainActivity can be measured from it.
		long timer = main.getNextScheduledTaskTime().toMillis();
		main.runToNextTask();
		// The advert running today, in French (advert_fr.png, 240x360), for 3 s
		ImageView advert = splash.findViewById(R.id.advert_screen);
		assertEquals(360, ((BitmapDrawable) advert.getDrawable()).getBitmap().getHeight());
		advert.performClick();
		Intent browser = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(WS + "/files/pages/decouvrir.html", browser.getDataString());
		assertEquals(0, splash.mainShown);
		// showMainActivity 3 s later (the image loading moves the looper's clock a few ms)
		assertEquals(3000, main.getNextScheduledTaskTime().toMillis() - timer, 100);
		main.runToNextTask();
		assertEquals(1, splash.mainShown);
	}

	private static void assertGoesOnAtTheTimer(Splash splash) {
		Drawable splashImage = ((ImageView) splash.findViewById(R.id.advert_screen)).getDrawable();
		shadowOf(Looper.getMainLooper()).runToNextTask();
		assertEquals(1, splash.mainShown);
		// The same drawable before and after shows that no advert replaced the splash image.
		assertSame(splashImage, ((ImageView) splash.findViewById(R.id.advert_screen)).getDrawable());
	}

	@Test
	public void aDisabledOrFailedAdvertGoesStraightOn() {
		assertGoesOnAtTheTimer(launch(false, WS + "/ws/fr/android/splashscreen.json?noenc"));
		assertGoesOnAtTheTimer(launch(true, WS + "/ws/fr/android/nothing.json?noenc"));
		assertGoesOnAtTheTimer(launch(true, "http://127.0.0.1:1/splash.json"));
	}

	@Test
	public void anAdvertAnsweredAfterTheTimerIsWaitedForAndShownOnce() throws Exception {
		// The advert's answer held back until the timer has run
		ExecutorService fetches = Executors.newSingleThreadExecutor();
		CountDownLatch answer = new CountDownLatch(1);
		// This first task blocks the single fetch thread until the latch is released, so the
		// advert request queued behind it cannot run before the timer fires.
		fetches.execute(() -> {
			try {
				answer.await();
			} catch (InterruptedException e) {
			}
		});
		ReflectionHelpers.setStaticField(AbstractAjaxCallback.class, "fetchExe", fetches);
		Splash splash = launch(true, WS + "/ws/fr/android/splashscreen.json?noenc");
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		main.runToNextTask();
		assertEquals(0, splash.mainShown);

		answer.countDown();
		fetches.shutdown();
		fetches.awaitTermination(10, TimeUnit.SECONDS);
		// The direct executor is installed again, so that any further fetch runs on the calling
		// thread.
		inTurn();
		main.idle();
		assertEquals(0, splash.mainShown);
		// Ten seconds of idling runs out the advert's display time, and showMainActivity comes
		// only once even though the first timer already fired.
		main.idleFor(Duration.ofSeconds(10));
		assertEquals(1, splash.mainShown);

		// An advert without a delay
		splash.jsonCallback(null, new JSONObject("{\"data\": {\"image\": \"advert.png\"}}"), null);
		// With no delay key in the JSON, the advert's delay is 0.
		assertEquals(0, splash.ad.getDelay(), 0);
	}
}

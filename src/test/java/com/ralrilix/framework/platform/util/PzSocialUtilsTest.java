/*
 * Checks that the sharing singleton throws IllegalStateException if asked to share before
 * initialize. After initialize, it hands a share to the provider whose ID matches. For an
 * unregistered ID it logs an error and starts nothing. The local provider turns each share into an
 * ACTION_SENDTO intent, so Robolectric's record of started activities shows which provider ran.
 */
package com.ralrilix.framework.platform.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ralrilix.framework.utils.PzLog;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PzSocialUtilsTest {

	/** A caller's channel: sends the content to the app handling its scheme */
	static class SendTo implements PzSocialProvider {
		private final int mId;
		private final String mScheme;

		SendTo(int id, String scheme) {
			mId = id;
			mScheme = scheme;
		}

		public int getProviderID() {
			return mId;
		}

		/**
		 * The URI is the scheme plus a colon, so "smsto" gives "smsto:", which the test reads back
		 * with getDataString. FLAG_ACTIVITY_NEW_TASK is needed because the context passed in is
		 * the application, not an activity.
		 */
		public void share(Context context, Bundle args) {
			context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(mScheme + ":"))
					.putExtra(Intent.EXTRA_TEXT, args.getString("content")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	@Test
	public void routesAShareToItsProvider() {
		Application app = RuntimeEnvironment.getApplication();
		// Clears the static instance so getInstance builds a fresh, uninitialised one; an instance
		// already initialised would let the first share succeed instead of throwing.
		ReflectionHelpers.setStaticField(PzSocialUtils.class, "instance", null);
		// Error logging is switched on here because the last assertion reads the missing-provider
		// message from ShadowLog under PzLog's tag.
		PzLog.LOG_ERROR_ENABLED = true;
		Bundle args = new Bundle();
		args.putString("content", "Le lac d'Harlé");
		try {
			PzSocialUtils.getInstance().share(app, PzSocialUtils.PROVIDER_SMS, args);
			fail("shared before initialisation");
		} catch (IllegalStateException expected) {
		}

		// Two providers are registered and the share names PROVIDER_SMS, so the intent must come
		// from the second one, not from the first in the list.
		PzSocialUtils.getInstance().initialize(Arrays.<PzSocialProvider> asList(
				new SendTo(PzSocialUtils.PROVIDER_MAIL, "mailto"), new SendTo(PzSocialUtils.PROVIDER_SMS, "smsto")));
		PzSocialUtils.getInstance().share(app, PzSocialUtils.PROVIDER_SMS, args);
		Intent sent = shadowOf(app).getNextStartedActivity();
		assertEquals("smsto:", sent.getDataString());
		assertEquals("Le lac d'Harlé", sent.getStringExtra(Intent.EXTRA_TEXT));

		// PROVIDER_TWITTER is not registered, and the expected message gives its ID as 3; the SMS
		// intent was already taken from the queue, so null means this share started nothing.
		PzSocialUtils.getInstance().share(app, PzSocialUtils.PROVIDER_TWITTER, args);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("The provider with ID 3 does not exists",
				ShadowLog.getLogsForTag(PzLog.APPLICATION_NAME).get(0).msg);
	}
}

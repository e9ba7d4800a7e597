/*
 * Validates addresses and starts mail writing through a chooser; both sending methods build the
 * same ACTION_SEND intent in createMail, and the attachment variant adds EXTRA_STREAM before
 * showing the chooser.
 */
package com.ralrilix.framework.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;

public class PzMail {

	public static boolean isValidEmailAddress(String address) {
		// The pattern must match the whole string; a null address throws from matcher.
		return Patterns.EMAIL_ADDRESS.matcher(address).matches();
	}

	/**
	 * Opens a chooser of the mail applications; to may be null
	 */
	public static void sendMail(Activity activity, String to, String subject, String body, int chooserTitleRes) {
		activity.startActivity(Intent.createChooser(createMail(to, subject, body), activity.getString(chooserTitleRes)));
	}

	public static void sendMailWithAttachment(Activity activity, String to, String subject, String body, Uri attachment,
			int chooserTitleRes) {
		Intent mail = createMail(to, subject, body);
		mail.putExtra(Intent.EXTRA_STREAM, attachment);
		activity.startActivity(Intent.createChooser(mail, activity.getString(chooserTitleRes)));
	}

	private static Intent createMail(String to, String subject, String body) {
		Intent mail = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type narrows the chooser to applications that handle mail rather than
		// any text sharer.
		mail.setType("message/rfc822");
		if (to != null) {
			// EXTRA_EMAIL takes an array of recipients, so the single address is wrapped; with
			// null no recipient is filled in.
			mail.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		}
		mail.putExtra(Intent.EXTRA_SUBJECT, subject);
		mail.putExtra(Intent.EXTRA_TEXT, body);
		return mail;
	}
}

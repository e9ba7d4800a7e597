/*
 * Shows an alert dialog and opens the dialer with the number filled in only when its positive
 * button is pressed; ACTION_DIAL does not place the call.
 */
package com.ralrilix.framework.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class PzPhone {

	/**
	 * Asks for confirmation, then opens the dialer on the number
	 */
	public static void dialWithConfirmation(final Activity activity, final String number, int titleRes, String message,
			int yesRes, int noRes) {
		new AlertDialog.Builder(activity)
				.setTitle(titleRes)
				.setMessage(message)
				.setPositiveButton(yesRes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The tel: scheme makes the dialer read the rest as the number; the final
						// parameters let the anonymous listener capture them.
						activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
					}
				})
				.setNegativeButton(noRes, null)
				.show();
	}
}

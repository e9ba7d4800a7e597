/*
 * Opens a URL through an ACTION_VIEW intent, so the system picks the application that shows it.
 */
package com.ralrilix.framework.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PzIntent {

	public static void showInBrowser(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}

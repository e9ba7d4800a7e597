package com.ralrilix.framework.view;

import android.app.AlertDialog;
import android.content.Context;

public class PzDialog {

	/**
	 * A message with an OK button; titleRes 0 shows no title
	 */
	public static void showInformationDialog(Context context, int messageRes, int titleRes) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setMessage(messageRes)
				.setPositiveButton(android.R.string.ok, null);
		if (titleRes != 0) {
			builder.setTitle(titleRes);
		}
		builder.show();
	}
}

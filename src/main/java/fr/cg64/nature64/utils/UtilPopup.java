/*
 * Shows a newsletter sign-up dialog with an email field, and on confirm sends the address through
 * NewsletterRequest when PzMail judges it valid. An invalid address opens an error dialog whose OK
 * button reopens the sign-up dialog prefilled with the rejected text. The two methods call each
 * other, so the user loops between them until a valid address is sent or a dialog is dismissed.
 */
package fr.cg64.nature64.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.ralrilix.framework.utils.PzMail;

import fr.cg64.nature64.R;
import fr.cg64.nature64.network.NewsletterRequest;

public class UtilPopup {

	public static void displayNewsletterPopup(final Activity context, String email) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.newsletter_dialog_title);

		// Get the layout inflater
		LayoutInflater inflater = context.getLayoutInflater();
		// Inflated with a null parent because the AlertDialog attaches the view itself through
		// setView.
		View v = inflater.inflate(R.layout.dialog_newsletter, null);
		final EditText emailET = (EditText)v.findViewById(R.id.email);
		// The prefill is skipped for null or empty input, leaving the field as the layout defines
		// it.
		if(!TextUtils.isEmpty(email)) {
			emailET.setText(email);
		}

		builder.setView(v);

		builder.setCancelable(true);
		builder.setPositiveButton(R.string.newsletter_dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The field is read at click time, so whatever the user typed over the prefill is
				// what gets validated.
				String email = emailET.getText().toString();
				if(PzMail.isValidEmailAddress(email)) {
					NewsletterRequest.sendNewsletter(context, email);
				} else {
					displayEmailInvalidPopup(context, email);
				}
			}
		});
		builder.setNegativeButton(R.string.newsletter_dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	public static void displayEmailInvalidPopup(final Activity context, final String email) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.newsletter_dialog_error_title);
		builder.setMessage(R.string.newsletter_dialog_invalid);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.newsletter_dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Passes the rejected text back so the user can correct it rather than retype it.
				displayNewsletterPopup(context, email);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
}

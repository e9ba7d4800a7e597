/*
 * Subscribes an email address to a mailing list. The address is posted through Ion as JSON in a
 * "content" form field, along with device id, locale and app version headers. The outcome is
 * reported in an information dialog.
 */
package fr.cg64.nature64.network;

import android.content.Context;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.ralrilix.framework.utils.PzAndroidSystem;
import com.ralrilix.framework.view.PzDialog;

import fr.cg64.nature64.R;

public class NewsletterRequest {
	/**
	 * The endpoint comes from the system property nature64.newsletter.url and falls back to the
	 * built-in default when that property is unset.
	 */
	private static final String NEWSLETTER_URL = System.getProperty("nature64.newsletter.url", "http://app.studio.example/ws/fr/android/mailinglist.json?noenc=1");

	/**
	 * Returns as soon as the request is queued; the dialog is shown later from the callback, on
	 * the given context.
	 */
	public static void sendNewsletter(final Context context, final String email) {

		final JsonObject content = new JsonObject();
		content.addProperty("email", email);
		// Entete par envoyer et remplissage
		Builders.Any.U builder = Ion.with(context, NEWSLETTER_URL)
				.setHeader("pz-udid", PzAndroidSystem.getAndroidUdid(context))
				.setHeader("pz-lang", PzAndroidSystem.getLocale().toString())
				.setHeader("pz-version", PzAndroidSystem.getApplicationVersion(context))
				.setBodyParameter("content", content.toString());

		// Envoi de la requete d'inscription
		builder.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
			@Override
			public void onCompleted(Exception exception, JsonObject result) {
				// A failed request shows the network-error dialog. A status of "OK" shows success.
				// Any other or missing status shows the newsletter error. A null result with no
				// exception shows nothing.
				if (null == exception) {
					if (result != null) {
						// Comparing with "OK".equals keeps a missing status (null) on the error
						// branch without throwing.
						String status = result.has("status") ? result.get("status").getAsString() : null;
						if ("OK".equals(status)) {
							PzDialog.showInformationDialog(context, R.string.newsletter_dialog_success, 0);
						} else {
							PzDialog.showInformationDialog(context, R.string.newsletter_dialog_error, 0);
						}
					}
				} else {
					PzDialog.showInformationDialog(context, R.string.network_error, 0);
				}
			}
		});
	}

}

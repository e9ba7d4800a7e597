package fr.cg64.nature64.data;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * A Google form offered on the main screen, read from an element of googleform.json's "data".
 * Once answered or refused, its id is stored and the form is not offered again.
 */
public class GoogleForm {

	private static final String PREFS = "google_forms";

	private String mId;
	private String mUrl;

	public GoogleForm(JSONObject json) {
		mId = json.optString("id");
		mUrl = json.optString("url");
	}

	public String getId() {
		return mId;
	}

	public String getUrl() {
		return mUrl;
	}

	public boolean canBeShown(Context context) {
		return !context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(mId, false);
	}

	public static void storeAnsweredForm(Context context, String id) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		editor.putBoolean(id, true);
		editor.commit();
	}
}

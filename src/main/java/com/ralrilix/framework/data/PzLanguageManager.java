package com.ralrilix.framework.data;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.ralrilix.framework.utils.PzLog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Applies the application language stored in the preferences: the locale of the resources, the
 * web-service path and the database name.
 */
public class PzLanguageManager {

	/**
	 * Language names, as stored under PzPreferencesManager.KEY_LANGUAGE, and their codes
	 */
	private static final Map<String, String> LANGUAGE_CODES = new HashMap<String, String>();
	static {
		LANGUAGE_CODES.put("french", "fr");
	}

	/**
	 * Must run after PzWebService.initialize and before the database is created. An unknown stored
	 * language falls back to defaultLanguage.
	 */
	public static void changeLanguageFromPrefs(Context context, PzPreferencesManager prefManager, String defaultLanguage) {
		String language = (String) prefManager.getPreference(PzPreferencesManager.KEY_LANGUAGE, String.class, defaultLanguage);
		String code = LANGUAGE_CODES.get(language);
		if (code == null) {
			code = LANGUAGE_CODES.get(defaultLanguage);
		}

		Locale locale = new Locale(code);
		Locale.setDefault(locale);
		Resources resources = context.getResources();
		Configuration configuration = new Configuration(resources.getConfiguration());
		configuration.locale = locale;
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());

		// e.g. DOMAIN + "/ws/fr/", to which the models append "android/<model>.json"
		PzWebService.initWithLocale("/ws/" + code + "/");
		PzDatabase.initWithLocale(context, code);
		PzLog.d("Language: " + language + " (" + code + ")");
	}
}

/*
 * Keeps one app-wide SharedPreferences store named by MY_PREFS and reads and writes typed values
 * in it by key. initialize must run before addPreference, removePreference or getPreference,
 * because until then the held preferences object is null and those calls throw
 * NullPointerException. During initialize, hackCheck clears every stored key when the private file
 * named by DUMMY_FILE_NAME is absent, then creates that file. The wipe therefore happens only on a
 * start where the file is missing.
 */
package com.ralrilix.framework.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrilix.framework.utils.PzLog;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

public class PzPreferencesManager {

	private SharedPreferences mySharedPreferences;

	public static String MY_PREFS = "preferences";
	public static String DUMMY_FILE_NAME = "dummy";

    public static final String KEY_LANGUAGE = "language";

	// Set tracer to TRUE, to have full info about the preferences in logs
	public static boolean FULL_TRACE = false;

	/**
	 * Created eagerly when the class loads; the private constructor keeps this the only instance.
	 */
	private static PzPreferencesManager instance = new PzPreferencesManager();

	public static PzPreferencesManager getInstance() {
		return instance;
	}

	private PzPreferencesManager() {
		// Exists only to defeat instantiation (singleton).
	}

	public void initialize(Context context) {
		
		mySharedPreferences = context.getSharedPreferences(MY_PREFS,
				Context.MODE_PRIVATE);
		if (FULL_TRACE) {
			PzLog.d("Preferences file dump:");
			Map<String, ?> allProfs = mySharedPreferences.getAll();
			Set<String> keys = allProfs.keySet();
			for (String key : keys) {
				PzLog.d("  --> " + key + ":" + allProfs.get(key));
			}
		}

		if (mySharedPreferences == null) {
			PzLog.e("Error while initializing SharedPreferences");
		} else {
			PzLog.d("PreferencesManager initialized");
		}

		// Hack check
		hackCheck(context);
	}

	/**
	 * Scans the app's private file list. If no file is named DUMMY_FILE_NAME, it removes every key
	 * now stored, each with its own commit through removePreference. The empty file is then
	 * created in either case. A failure to create it is ignored, so the next start would wipe
	 * again.
	 */
	private void hackCheck(Context context) {

		Boolean dummyFileExists = false;
		String[] files = context.fileList();

		// Check if dummy file exist
		PzLog.e("Private file list");
		for (String fileName : files) {
			PzLog.e("--> " + fileName);
			if (fileName.equals(DUMMY_FILE_NAME)) {
				dummyFileExists = true;
			}
		}

		// Check if dummy file exist or not
		if (!dummyFileExists) {

			PzLog.e("DUMMY FILE DO NOT EXIST");

			// Clean preferences
			Map<String, ?> allKeys = mySharedPreferences.getAll();
			Set<String> keys = allKeys.keySet();
			for (String key : keys) {
				removePreference(key);
			}

		} else {
			PzLog.e("DUMMY FILE ALREADY EXISTS");
		}

		// Set the dummy file
		try {
			context.openFileOutput(DUMMY_FILE_NAME, Context.MODE_PRIVATE).close();
		} catch (IOException e) {
		}

		if (FULL_TRACE) {
			PzLog.d("Preferences file dump after removing:");
			Map<String, ?> allProfs = mySharedPreferences.getAll();
			Set<String> keys = allProfs.keySet();
			for (String key : keys) {
				PzLog.d("  --> " + key + ":" + allProfs.get(key));
			}
		}
	}

	/**
	 * All type must be nullable
	 */
	public void addPreference(String name, Class<?> type, Object value) {

		SharedPreferences.Editor editor = mySharedPreferences.edit();

		// Only Boolean, Float, Integer, Long and String are written; any other type writes
		// nothing, yet the edit is still committed. value must be of the named class or the cast
		// throws ClassCastException. A null for the four non-String types throws
		// NullPointerException on unboxing.
		if (type.equals(Boolean.class)) {
			editor.putBoolean(name, (Boolean) value);
		} else if (type.equals(Float.class)) {
			editor.putFloat(name, (Float) value);
		} else if (type.equals(Integer.class)) {
			editor.putInt(name, (Integer) value);
		} else if (type.equals(Long.class)) {
			editor.putLong(name, (Long) value);
		} else if (type.equals(String.class)) {
			editor.putString(name, (String) value);
		}

		// commit writes synchronously and returns whether the write succeeded.
		boolean result = editor.commit();
		if (result) {
			PzLog.d("SharedPrefs: key " + name + " added successfully");
		} else {
			PzLog.d("SharedPrefs: error while removing " + name);
		}
	}

	public void removePreference(String key) {
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.remove(key);
		editor.commit();
		PzLog.d("SharedPrefs: key " + key + " removed successfully");
	}

	public Object getPreference(String name, Class<?> type, Object defaultValue) {

		// Stays null for any type besides the five handled, so callers get null, not the default.
		// defaultValue must match type and can't be null for the unboxed types. For example,
		// getPreference("x", Integer.class, 0) returns 0 when "x" is absent.
		Object value = null;

		if (type.equals(Boolean.class)) {
			value = mySharedPreferences.getBoolean(name, (Boolean) defaultValue);
		} else if (type.equals(Float.class)) {
			value = mySharedPreferences.getFloat(name, (Float) defaultValue);
		} else if (type.equals(Integer.class)) {
			value = mySharedPreferences.getInt(name, (Integer) defaultValue);
		} else if (type.equals(Long.class)) {
			value = mySharedPreferences.getLong(name, (Long) defaultValue);
		} else if (type.equals(String.class)) {
			value = mySharedPreferences.getString(name, (String) defaultValue);
		}

		return value;

	}

}

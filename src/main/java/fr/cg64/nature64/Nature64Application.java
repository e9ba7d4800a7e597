/*
 * Sets up process-wide services once, when Android starts the application, and exposes the opened
 * database and shared constants as static fields. onCreate initializes the preferences manager
 * before the language is chosen from it. It then creates and opens the database before handing it
 * to QueryManager, so code that reads db or QueryManager depends on onCreate having run. Logging
 * and AR tracing are switched off here through flag assignments.
 */
package fr.cg64.nature64;

import android.app.Application;
import android.os.Environment;

import com.facebook.FacebookSdk;
import com.ralrilix.framework.data.PzDatabase;
import com.ralrilix.framework.data.PzLanguageManager;
import com.ralrilix.framework.data.PzPreferencesManager;
import com.ralrilix.framework.data.PzWebService;
import com.ralrilix.framework.network.PzImageDownloader;
import com.ralrilix.framework.utils.PzLog;

import fr.cg64.nature64.data.MyDatabase;
import fr.cg64.nature64.data.QueryManager;
import fr.cg64.nature64.ui.activities.ARActivity;

public class Nature64Application extends Application {

	/**
	 * Opened database shared by the whole app; it stays null until onCreate has run.
	 */
	public static PzDatabase db;
	
	// Log
	public static final String LOG_TAG = "Nature64";
	
	// Application package
	public static final String APPLICATION_PACKAGE = "fr.cg64.nature64";

	// URL du site web
	public static final String RALRILIX_URL = "http://www.studio.example";

	// PUSH
	public static final String PUSH_SENDER_ID = "sender@push.example";

	// Dossier principal
	public static final String MEDIA_FOLDER = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/Android/data/" + APPLICATION_PACKAGE + "/files/";

	
	@Override
	public void onCreate() {
		super.onCreate();

		// Activation de Facebook
		FacebookSdk.sdkInitialize(getApplicationContext());

		// Logs
		PzLog.APPLICATION_NAME = LOG_TAG;
		// Every PzLog level is switched off, so the app's log output is silenced.
		PzLog.LOG_DEBUG_ENABLED = false;
		PzLog.LOG_ERROR_ENABLED = false;
		PzLog.LOG_WARNING_ENABLED = false;
		PzLog.LOG_VERBOSE_ENABLED = false;

		// Tracage de l'AR
		ARActivity.TRACE = false;

		// Préférences
		PzPreferencesManager prefManager = PzPreferencesManager.getInstance();
		PzPreferencesManager.FULL_TRACE = false;
		// Must run before changeLanguageFromPrefs below, which reads the language from this
		// manager.
		prefManager.initialize(getApplicationContext());

		// Web service
		PzWebService.initialize(System.getProperty("nature64.ws.domain", "http://ws.studio.example"), "2011-07-01 00:00:00");

		// Langage de l'application
		PzLanguageManager.changeLanguageFromPrefs(getApplicationContext(),
				prefManager, "french");

		// Base de données
		db = new MyDatabase();
		// create comes before open, and only the opened instance is passed to QueryManager.
		db.create(getApplicationContext());
		db.open();
		QueryManager.getInstance().init(db);

		// Initialisation du dossier d'enregistrement des images
		PzImageDownloader.initSaveFolder("/Android/data/" + getPackageName()
				+ "/files/");
	}

}

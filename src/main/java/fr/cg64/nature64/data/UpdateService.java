package fr.cg64.nature64.data;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.ralrilix.framework.data.PzDataModel;
import com.ralrilix.framework.data.PzPreferencesManager;
import com.ralrilix.framework.data.PzWebService;
import com.ralrilix.framework.network.PzNetwork;
import com.ralrilix.framework.network.PzNetworkJSON;
import com.ralrilix.framework.utils.PzDate;
import com.ralrilix.framework.utils.PzLog;

import fr.cg64.nature64.Nature64Application;

import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background service to perform download operations. The downloading is done in a background thread.
 */
public class UpdateService extends IntentService {

	/**
	 * Created in onCreate and released in onDestroy, so both live across every intent handled in
	 * between.
	 */
	private HttpClient client = null;
	/**
	 * Filled by processJSON and returned to the caller; emptied at the start of each intent.
	 */
	private ArrayList<Integer> ensUpdated;
	/**
	 * Reset to UPDATE_OK for each intent, and set to UPDATE_NOK by processJSON on a parse error.
	 */
	private int result;

	public static final String EXTRA_MESSENGER = "com.ralrilix.framework.network.EXTRA_MESSENGER";
	public static final int UPDATE_OK = 0;
	public static final int UPDATE_NOK = 1;
	public static final int CONNECTION_ERROR = 2;

	public static final String KEY_UPDATED_ENS = "updatedENS";
	/**
	 * Used when no sync date is stored yet, so the first run asks for every ENS updated after it.
	 */
	public static final String DEFAULT_UPDATE_DATE = "2011-01-01 00:00:00";

	/**
	 * Constructor for the UpdateService.
	 * 
	 */
	public UpdateService() {
		super("Downloader");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		client = new DefaultHttpClient();
		ensUpdated = new ArrayList<Integer>();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		client.getConnectionManager().shutdown();
	}

	/**
	 * Writes each ENS item and its tag links, then records its id in ensUpdated.
	 */
	private void processJSON(PzNetworkJSON networkJsonObject) {
		try {
			JSONArray jsonArray = networkJsonObject.getJsonArray();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.optJSONObject(i);

				ContentValues values = new ContentValues();
				// optInt gives 0 when "id" is absent.
				values.put("_id", obj.optInt("id"));
				values.put("latitude", obj.optString("latitude"));
				values.put("longitude", obj.optString("longitude"));
				values.put("status", obj.optString("status"));
				values.put("image", obj.optString("image"));
				values.put("name", obj.optString("name"));
				values.put("city", obj.optString("city"));
				values.put("short_description", obj.optString("short_description"));

				// 1. insert current ENS
				ENS.getInstance().lightInsert(Nature64Application.db, "ENS", values);

				// 2. insert assocations ENS - Tag

				// -- get Tags
				JSONArray jsonArrayTags = obj.optJSONArray("Tag");
				ArrayList<ContentValues> valuesENSTags = new ArrayList<ContentValues>();

				// Items without a "Tag" array get no link rows.
				if (jsonArrayTags != null) {
					for (int j = 0; j < jsonArrayTags.length(); j++) {
						ContentValues valuesEnsTag = new ContentValues();
						valuesEnsTag.put("ens_id", obj.optInt("id"));
						valuesEnsTag.put("tag_id", jsonArrayTags.getString(j));
						valuesENSTags.add(valuesEnsTag);
					}
				}

				// -- insert Tags
				for (ContentValues valuesEnsTag : valuesENSTags) {
					try {
						// An existing link makes insertOrThrow raise SQLiteConstraintException,
						// which is sent to the update branch.
						Nature64Application.db.getBDD().insertOrThrow("ENS_TAG", null, valuesEnsTag);
						PzLog.d("\t-> insert Tag");
					} catch (SQLiteConstraintException excep) {
						try {
							Nature64Application.db.getBDD().update("ENS_TAG", valuesEnsTag, "ens_id=? and tag_id=?",
									new String[] { valuesEnsTag.getAsString("ens_id"), valuesEnsTag.getAsString("tag_id") });
							PzLog.d("\t-> update Tag");
						} catch (SQLiteException excepUpdate) {
							PzLog.e("Error while updating ENS_TAG: " + excepUpdate.getMessage());
							// A database error ends this page: the remaining items are not stored
							// or listed, and the run is marked failed so the ENS date stays.
							result = UPDATE_NOK;
							return;
						}
					} catch (SQLiteException e) {
						PzLog.e("Error while inserting ENS_TAG: " + e.getMessage());
						result = UPDATE_NOK;
						return;
					}
				}

				// The id is recorded only after all its tag links are written.
				ensUpdated.add(obj.optInt("id"));
				PzLog.d("UpdateService: ENS " + obj.getInt("id") + " needs to be updated");

			}

		} catch (JSONException e) {
			PzLog.e("UpdateService: error while parsing json: " + e.getMessage());
			// Marks the run failed so the stored ENS date is not moved forward.
			result = UPDATE_NOK;
		}
	}

	@Override
	public void onHandleIntent(Intent intent) {
		String updateDate = "";

		// Get the Messenger from the intent
		Bundle extras = intent.getExtras();

		// fetch data
		// Check for connection
		result = UPDATE_OK;
		ensUpdated = new ArrayList<Integer>();
		if (!PzNetwork.isOnline(this.getApplicationContext())) {
			PzLog.d("UpdateService: no connection");
			result = CONNECTION_ERROR;
		} else {
			// Retrieve last update date
			updateDate = (String) PzPreferencesManager.getInstance().getPreference(KEY_UPDATED_ENS, String.class, DEFAULT_UPDATE_DATE);
			// Spaces become %20 because the date is put into the URL path, as in
			// "2011-01-01%2000:00:00".
			updateDate = updateDate.replace(" ", "%20");

			PzWebService.getLastUpdateDate(Nature64Application.db);
			// Agenda types, POI types and tags are synced (adds, then deletes) before the ENS data
			// that links to tags.
			checkForUpdates(getApplicationContext(), AgendaType.getInstance(), PzWebService.ActionType.ADD_OR_UPDATE);
			checkForUpdates(getApplicationContext(), POIType.getInstance(), PzWebService.ActionType.ADD_OR_UPDATE);
			checkForUpdates(getApplicationContext(), Tag.getInstance(), PzWebService.ActionType.ADD_OR_UPDATE);
			checkForUpdates(getApplicationContext(), AgendaType.getInstance(), PzWebService.ActionType.DELETE);
			checkForUpdates(getApplicationContext(), POIType.getInstance(), PzWebService.ActionType.DELETE);
			checkForUpdates(getApplicationContext(), Tag.getInstance(), PzWebService.ActionType.DELETE);

			String url = PzWebService.DOMAIN_WS + "/android/ens/updated_after/$date$.json?noenc";
			url = url.replace("$date$", updateDate);
			// Page 1 is fetched with the last page unknown (-1) until the response reports the
			// page count.
			PzNetworkJSON networkJsonObject = new PzNetworkJSON(null, null, url, 1, -1);

			// get content
			if (networkJsonObject.loadJsonBody(this.getApplicationContext())) {

				// get lastPage
				int lastPage = networkJsonObject.loadJsonArray();
				// loadJsonArray returns the page count, and pages 2 to that count are fetched
				// below. A page that fails to load marks the run failed.
				networkJsonObject.setLastPage(lastPage);
				processJSON(networkJsonObject);

				// other pages
				for (int i = 2; i <= lastPage; i++) {
					networkJsonObject = new PzNetworkJSON(null, null, url + "&page=" + i, i, lastPage);
					if (networkJsonObject.loadJsonBody(this.getApplicationContext())) {
						networkJsonObject.loadJsonArray();
						processJSON(networkJsonObject);
					} else {
						result = UPDATE_NOK;
					}
				}

				// Add update trigger event on ENS
				QueryManager queryManager = QueryManager.getInstance();
				// Every id gathered so far is flagged with the current time, even when result is
				// UPDATE_NOK.
				queryManager.setNeedUpdate(ensUpdated, PzDate.getNowString("yyyy-MM-dd HH:mm:ss"));

				// The stored date moves forward only on success, so a failed run starts again from
				// the same date. It uses the server's date from the last page fetched, not the
				// device clock.
				if (result == UPDATE_OK) {
					// Update update_ens date
					String updateEnsDate = networkJsonObject.getServerDate();
					PzPreferencesManager.getInstance().addPreference(KEY_UPDATED_ENS, String.class, updateEnsDate);
				}
			}

			// Right after the 1-to-2 database upgrade, agenda is fetched once with NONE and the
			// flag is cleared. Later runs do the three incremental passes.
			if (MyDatabase.ON_1_TO_2_UPGRADE) {
				Log.e("TEST", "UpdateService check update NONE");

				checkForUpdates(getApplicationContext(), Agenda.getInstance(), PzWebService.ActionType.NONE);
				MyDatabase.ON_1_TO_2_UPGRADE = false;
			} else {
				Log.e("TEST", "UpdateService check update OTHER");

				// agenda
				checkForUpdates(getApplicationContext(), Agenda.getInstance(), PzWebService.ActionType.ADD_OR_UPDATE);
				checkForUpdates(getApplicationContext(), Agenda.getInstance(), PzWebService.ActionType.CHANGE_STATUS);
				checkForUpdates(getApplicationContext(), Agenda.getInstance(), PzWebService.ActionType.DELETE);
			}
		}

		// A reply is sent only when the caller passed extras carrying a Messenger under
		// EXTRA_MESSENGER.
		if (extras != null) {
			// Get the Messenger from the intent
			Messenger messenger = (Messenger) extras.get(EXTRA_MESSENGER);

			// Create a Message to send back to client
			Message msg = Message.obtain();

			// Set result code (UPDATE_OK, UPDATE_NOK or CONNECTION_ERROR)
			msg.what = result;

			// add bundle with result datas
			Bundle b = new Bundle();
			b.putIntegerArrayList(KEY_UPDATED_ENS, ensUpdated);

			msg.setData(b);
			try {
				messenger.send(msg);
				PzLog.d("UpdateService: process completed");
			} catch (RemoteException e1) {
				PzLog.w("Exception sending message: " + e1.getMessage());
			}
		}
	}

	/**
	 * Fetches page 1, takes the page count it reports, then fetches the remaining pages; a page
	 * that fails to load ends the run before the last page, so the model's date is not stored.
	 */
	public static void checkForUpdates(Context applicationContext, PzDataModel model, PzWebService.ActionType actionType) {
		// Construct the URL.
		String url = model.getUrl(applicationContext, actionType, 1);

		// Create a download task to fetch data from the URL.
		PzNetworkJSON networkJsonObject = new PzNetworkJSON(model, actionType, url, 1, -1);

		// Execute the download task.
		if (networkJsonObject.loadJsonBody(applicationContext)) {

			// get lastPage
			int lastPage = networkJsonObject.loadJsonArray();
			networkJsonObject.setLastPage(lastPage);
			PzWebService.handleJSONObject(Nature64Application.db, networkJsonObject);

			// other pages
			for (int i = 2; i <= lastPage; i++) {
				// The URL is rebuilt for each page because the model puts the page number into it.
				url = model.getUrl(applicationContext, actionType, i);
				networkJsonObject = new PzNetworkJSON(model, actionType, url, i, lastPage);
				if (networkJsonObject.loadJsonBody(applicationContext)) {
					networkJsonObject.loadJsonArray();
					PzWebService.handleJSONObject(Nature64Application.db, networkJsonObject);
				} else {
					break;
				}
			}
		}
	}
}

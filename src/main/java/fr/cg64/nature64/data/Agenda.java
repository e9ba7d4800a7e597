/*
 * Syncs agenda entries between the web service JSON and the local AGENDA table as one singleton
 * PzDataModel. initializeQueries supplies the table SQL, initializeActions enables all three sync
 * actions, and getUrl builds the paged request for each action type. handleObject sends every
 * returned JSON object to deactivate, to delete, or to getDataToInsert followed by insert. Insert
 * also links each entry to its ENS row in ENS_AGENDA within one transaction, and it updates the
 * existing row when the id already exists.
 */
package fr.cg64.nature64.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.ralrilix.framework.data.PzDataModel;
import com.ralrilix.framework.data.PzDatabase;
import com.ralrilix.framework.data.PzWebService;
import com.ralrilix.framework.utils.PzAndroidSystem;
import com.ralrilix.framework.utils.PzLog;
import com.ralrilix.framework.utils.PzString;

import org.json.JSONObject;

public class Agenda extends PzDataModel {

	private static Agenda instance = null;
	
	private Agenda () {}
	
	public static Agenda getInstance() {
		if (instance == null) {
			instance = new Agenda ();
		}
		
		return instance;
	}
	
	@Override
	public void initializeQueries() {
		mTableName = TABLE_NAME;
		// The column order fixes the NUM_ indexes below: counting _id as 0, ens_id is 4 and
		// start_time is 15.
		mCreateQuery = "CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY,status INTEGER,created_at DATE,updated_at DATE,ens_id INTEGER,agenda_type_id TEXT,date DATE,name TEXT,description TEXT,public TEXT,theme TEXT,organisator TEXT,phone TEXT,start_date DATE,end_date DATE,start_time TEXT, FOREIGN KEY (ens_id) REFERENCES ENS (_id), FOREIGN KEY (agenda_type_id) REFERENCES AGENDA_TYPE (_id));";
		mDropQuery = "DROP TABLE " + TABLE_NAME;
	}

	@Override
	public void initializeActions() {
		isAddOrUpdateEnabled = true;
		isChangeStatusEnabled = true;
		isDeleteEnabled = true;
	}
	
	@Override
	protected ContentValues getDataToInsert(JSONObject nodeToParse) {
		ContentValues values = null;
		
		try {
			values = new ContentValues ();
			// A missing id gives parseInt a null, which throws. The catch then returns null, so
			// insert logs a parse error instead of writing a partial row. The other fields fall
			// back to NULL columns.
			values.put("_id", Integer.parseInt(nodeToParse.optString("id", null)));
			values.put("status", nodeToParse.optString("status", null));
			values.put("created_at", nodeToParse.optString("created_at", null));
			values.put("updated_at", nodeToParse.optString("updated_at", null));
			values.put(ENS_ID, nodeToParse.optString("ens_id", null));
			values.put(AGENDA_TYPE_ID, nodeToParse.optString("agenda_type_id", null));
			values.put(DATE, nodeToParse.optString("date", null));
			values.put(NAME, nodeToParse.optString("name", null));
			values.put(DESCRIPTION, PzString.removeLineSeparatorFromString(nodeToParse.optString("description", null)));
			values.put(PUBLIC, nodeToParse.optString("public", null));
			values.put(THEME, nodeToParse.optString("theme", null));
			values.put(ORGANISATOR, nodeToParse.optString("organisator", null));
			values.put(PHONE, nodeToParse.optString("phone", null));
			values.put(START_DATE, nodeToParse.optString("start_date", null));
			values.put(END_DATE, nodeToParse.optString("end_date", null));
			values.put(START_TIME, nodeToParse.optString("start_time", null));
		} catch (Exception ex) {
			values = null;
			PzLog.e("Error while inserting Agenda: " + ex.getMessage());
		}
		
		return values;
	}
	
	@Override
    protected void insert(PzDatabase bdd, String tableName, ContentValues values) {

    	if (values == null)
    		PzLog.e("Error while inserting " + tableName + ": error in json parsing");
    	else {
    		SQLiteDatabase database = bdd.getBDD();

    		try {
    			
    			// Both inserts share one transaction, so the AGENDA row and its ENS_AGENDA link
    			// are committed together.
    			database.beginTransaction();
    			
    			database.insertOrThrow(tableName, null, values);
    			ContentValues contentValues = new ContentValues();
    			// getAsInteger converts the ens_id and _id values that were put in as JSON text or
    			// as an int.
    			contentValues.put("ens_id", values.getAsInteger("ens_id"));
    			contentValues.put("agenda_id", values.getAsInteger("_id"));
    			database.insertOrThrow("ENS_AGENDA", null, contentValues);
    			database.setTransactionSuccessful();
    			
    		} catch (SQLiteConstraintException ecx) {
    			try {
    				bdd.getBDD().update(tableName, values, "_id=" + values.getAsString("_id"), null);
    				database.setTransactionSuccessful();
    			} catch (SQLiteException ex) {
    				PzLog.e("Error while updating " + tableName + ": " + ex.getMessage());
    			}
    		} catch (SQLiteException ex) {
    			PzLog.e("Error while inserting " + tableName + ": " + ex.getMessage());
    		}
    		
    		// Commits only when setTransactionSuccessful was reached on one of the paths above.
    		database.endTransaction();
    	}
    }

	@Override
	public String getUrl(Context context, PzWebService.ActionType actionType, int page) {
		// Udid
		String udid = PzAndroidSystem.getAndroidUdid(context);
		
		// Selon le type d'action, on ne demande pas les mêmes données
		String action = "";
		
		// Every filter ends with "gt," so that the last update date appended below completes it.
		// For example, ADD_OR_UPDATE on page 2 yields
		// "...&page=2&udid=<udid>&updated_at=gt,<date>", with spaces in the date sent as %20.
		switch (actionType) {
			case CHANGE_STATUS:
				// On demande au serveur de préciser les agendas ayant été désactivés
				action = "&status=0&updated_at=gt,";
				break;
			case DELETE:
				action = "&deleted_at=null,false&updated_at=gt,";
				break;
			case ADD_OR_UPDATE:
				action = "&updated_at=gt,";
				break;
			default:
				action = "";
		}
		
		// Création de l'url finale
		String url = PzWebService.DOMAIN_WS + "android/agenda.json?noenc&page=" + page + "&udid=" + udid;
		
		// For NONE, neither a filter nor a date is added, so the request asks for every entry.
		if (actionType != PzWebService.ActionType.NONE) {
			url += action + getLastUpdateDate().replace(" ", "%20");
		}
		
		Log.e("TEST", "url: " + url);
		return url;
	}

	@Override
	public void handleObject(PzWebService.ActionType actionType, PzDatabase bdd, JSONObject nodeToParse, String tableName) {
		switch (actionType) {
			case CHANGE_STATUS:
				if (isChangeStatusEnabled)
					deactivate(bdd, nodeToParse, tableName);
				break;
	
			case DELETE:
				if (isDeleteEnabled) {
					delete(bdd, nodeToParse, tableName);
				}
				break;
				
			// NONE falls through to the add-or-update path, so a full fetch inserts or updates
			// every object.
			case ADD_OR_UPDATE:
			case NONE:
				if (isAddOrUpdateEnabled) {
					insert(bdd, tableName, getDataToInsert(nodeToParse));
				}
				break;
		}
	}
	
	/**
	 * Cursor column indexes that match the CREATE statement order.
	 */
	public static final int NUM_ENS_ID = 4;

	public static final int NUM_AGENDA_TYPE_ID = 5;

	public static final int NUM_DATE = 6;

	public static final int NUM_NAME = 7;

	public static final int NUM_DESCRIPTION = 8;

	public static final int NUM_PUBLIC = 9;

	public static final int NUM_THEME = 10;

	public static final int NUM_ORGANISATOR = 11;

	public static final int NUM_PHONE = 12;

	public static final int NUM_START_DATE = 13;

	public static final int NUM_END_DATE = 14;

	public static final int NUM_START_TIME = 15;

	public static final int TABLE_COUNT = 13;

	public static final String TABLE_NAME = "AGENDA";

	public static final String ENS_ID = "ens_id";

	public static final String AGENDA_TYPE_ID = "agenda_type_id";

	public static final String DATE = "date";

	public static final String NAME = "name";

	public static final String DESCRIPTION = "description";

	public static final String PUBLIC = "public";

	public static final String THEME = "theme";

	public static final String ORGANISATOR = "organisator";

	public static final String PHONE = "phone";

	public static final String START_DATE = "start_date";

	public static final String END_DATE = "end_date";

	public static final String START_TIME = "start_time";
}

/*
 * Syncs agenda types between the web service JSON and the AGENDA_TYPE table as a singleton
 * PzDataModel whose text _id is copied from the JSON id. Additions, updates and deletions are
 * synced. Deactivation is turned off, and for that action getUrl adds no filter.
 */
package fr.cg64.nature64.data;

import android.content.ContentValues;
import android.content.Context;

import com.ralrilix.framework.data.PzDataModel;
import com.ralrilix.framework.data.PzWebService;
import com.ralrilix.framework.utils.PzAndroidSystem;
import com.ralrilix.framework.utils.PzLog;

import org.json.JSONObject;

public class AgendaType extends PzDataModel {

	private static AgendaType instance = null;
	
	private AgendaType () {}
	
	public static AgendaType getInstance() {
		if (instance == null) {
			instance = new AgendaType ();
		}
		
		return instance;
	}
	
	@Override
	public void initializeQueries() {
		mTableName = TABLE_NAME;
		mCreateQuery = "CREATE TABLE " + TABLE_NAME + " (_id TEXT PRIMARY KEY,status INTEGER,created_at DATETIME,updated_at DATETIME,name TEXT)";
		mDropQuery = "DROP TABLE " + TABLE_NAME;
	}

	@Override
	public void initializeActions() {
		isAddOrUpdateEnabled = true;
		isChangeStatusEnabled = false;
		isDeleteEnabled = true;
	}

	@Override
	protected ContentValues getDataToInsert(JSONObject nodeToParse) {
		ContentValues values = null;
		
		try {
			values = new ContentValues ();
			// getString throws when a key is missing, so any absent field returns null instead of
			// a partial row.
			values.put("_id", nodeToParse.getString("id"));
			// Status is always stored as 1 rather than read from the JSON.
			values.put("status", 1);
			values.put("created_at", nodeToParse.getString("created_at"));
			values.put("updated_at", nodeToParse.getString("updated_at"));
			values.put(NAME, nodeToParse.getString("name"));
		} catch (Exception ex) {
			values = null;
			PzLog.e("Error while inserting AgendaType: " + ex.getMessage());
		}
		
		return values;
	}

	@Override
	public String getUrl(Context context, PzWebService.ActionType actionType, int page) {
		// Udid
		String udid = PzAndroidSystem.getAndroidUdid(context);
		
		// Selon le type d'action, on ne demande pas les mêmes données
		String action = "";
		
		// There is no default branch, so NONE and every other type keep an empty action. The URL
		// then ends at udid; otherwise the last update date, with spaces as %20, follows the gt,
		// filter.
		switch (actionType) {
			case CHANGE_STATUS:
				// Les désactivations ne sont pas traitées pour ce modèle
				action = "";
				break;
			case DELETE:
				action = "&deleted_at=null,false&updated_at=gt,";
				break;
			case ADD_OR_UPDATE:
				action = "&updated_at=gt,";
				break;
		}
		
		// Création de l'url finale (the date only completes a filter)
		return PzWebService.DOMAIN_WS + "android/agendatype.json?noenc&page=" + page + "&udid=" + udid
				+ (action.isEmpty() ? "" : action + getLastUpdateDate().replace(" ", "%20"));
	}
	
	public static final String TABLE_NAME = "AGENDA_TYPE";

	public static final int TABLE_COUNT = 5;

	public static final String NAME = "name";
	
	/**
	 * name is the fifth column of the CREATE statement, so its index is 4.
	 */
	public static final int NUM_NAME = 4;
}

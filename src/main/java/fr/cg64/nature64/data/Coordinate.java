/*
 * Describes the COORDINATE table, which ties a latitude/longitude pair to an ENS id and a POI id,
 * as a singleton PzDataModel with no web service of its own. All sync actions are off, and the
 * JSON-only getDataToInsert returns null. Rows are built instead through the overload that takes
 * the ENS and POI ids from the caller.
 */
package fr.cg64.nature64.data;

import android.content.ContentValues;
import android.content.Context;

import com.ralrilix.framework.data.PzDataModel;
import com.ralrilix.framework.data.PzWebService;
import com.ralrilix.framework.utils.PzLog;

import org.json.JSONObject;

public class Coordinate extends PzDataModel {

	private static Coordinate instance = null;
	
	private Coordinate () {}
	
	public static Coordinate getInstance() {
		if (instance == null) {
			instance = new Coordinate ();
		}
		
		return instance;
	}
	
	@Override
	public void initializeQueries() {
		mTableName = TABLE_NAME;
		mCreateQuery = "CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY,status INTEGER,created_at DATETIME,updated_at DATETIME,ens_id INTEGER,poi_id INTEGER,latitude REAL,longitude REAL, FOREIGN KEY (ens_id) REFERENCES ENS (_id), FOREIGN KEY (poi_id) REFERENCES POI (_id));";
		mDropQuery = "DROP TABLE " + TABLE_NAME;
	}

	@Override
	public void initializeActions() {
		isAddOrUpdateEnabled = false;
		isChangeStatusEnabled = false;
		isDeleteEnabled = false;
	}

	/**
	 * The ids come from the parent record, and both timestamps are stored as NULL. A missing id,
	 * latitude or longitude, or a non-numeric id, throws and returns null.
	 */
	protected ContentValues getDataToInsert(JSONObject nodeToParse, String ensID, String poiID) {
		ContentValues values = null;
		
		try {
			values = new ContentValues ();
			values.put("_id", Integer.parseInt(nodeToParse.getString("id")));
			values.put("status", 1);
			values.putNull("created_at");
			values.putNull("updated_at");
			values.put(Coordinate.ENS_ID, ensID);
			values.put(Coordinate.POI_ID, poiID);
			// The coordinates are put in as strings; SQLite's REAL affinity stores numeric text as
			// numbers.
			values.put(LATITUDE, nodeToParse.getString("latitude"));
			values.put(LONGITUDE, nodeToParse.getString("longitude"));
		} catch (Exception ex) {
			values = null;
			PzLog.e("Error while inserting Media: " + ex.getMessage());
		}
		
		return values;
	}
	
	@Override
	protected ContentValues getDataToInsert(JSONObject jsonObject) {
		// Inutilisé
		return null;
	}

	@Override
	public String getUrl(Context context,
			PzWebService.ActionType actionType, int page) {
		// Pas de service web pour ce modèle
		return null;
	}
	
	/**
	 * Column indexes in CREATE order, counting _id as 0.
	 */
	public static final int NUM_ENS_ID = 4;

	public static final int NUM_POI_ID = 5;

	public static final int NUM_LATITUDE = 6;

	public static final int NUM_LONGITUDE = 7;

	public static final int TABLE_COUNT = 8;

	public static final String TABLE_NAME = "COORDINATE";

	public static final String ENS_ID = "ens_id";

	public static final String POI_ID = "poi_id";

	public static final String LATITUDE = "latitude";

	public static final String LONGITUDE = "longitude";
	
}

/*
 * Declares the ENS_TAG link table, which pairs an ens_id with a tag_id, as a singleton data model.
 * initializeQueries supplies the table name and the create and drop SQL. initializeActions turns
 * off the add-or-update, status-change and delete actions. The JSON and URL hooks return null, so
 * the shown code builds no rows and requests nothing from the server.
 */
package fr.cg64.nature64.data;

import android.content.ContentValues;
import android.content.Context;

import com.ralrilix.framework.data.PzDataModel;
import com.ralrilix.framework.data.PzWebService;

import org.json.JSONObject;

public class ENSTag extends PzDataModel {
	
	/**
	 * Six equals the number of columns in the create query: _id, status, created_at, updated_at,
	 * ens_id and tag_id.
	 */
	public static final int TABLE_COUNT = 6;
	
	public static final String 		TABLE_NAME 			= "ENS_TAG";
	public static final String 		ENS_ID 				= "ens_id";
	public static final String 		TAG_ID				= "tag_id";
	
	/**
	 * These are zero-based column positions in the create query's order, after the four shared
	 * columns at 0 to 3.
	 */
	public static final int			NUM_ENS_ID 			= 4;
	public static final int 		NUM_TAG_ID 			= 5;
	
	private static ENSTag instance = null;

	private ENSTag(){}
	
	public static ENSTag getInstance(){
		if (instance == null)
			instance = new ENSTag();
		
		return instance;
	}
	
	/**
	 * Initialisation des requetes de la table
	 */
	@Override
	public void initializeQueries() {
		mTableName = TABLE_NAME;

		mCreateQuery = "CREATE TABLE ENS_TAG (" +
					   "_id INTEGER PRIMARY KEY," +
					   "status INTEGER," +
					   "created_at DATETIME," +
					   "updated_at DATETIME," +
					   "ens_id INTEGER," +
					   "tag_id TEXT, " +
					   "FOREIGN KEY (ens_id) REFERENCES ENS (_id), " +
					   "FOREIGN KEY (tag_id) REFERENCES TAG (_id));";

		mDropQuery   = "DROP TABLE ENS_TAG";
	}
	
	/**
	 * Désactive les actions autorisées sur la table
	 */
	@Override
	public void initializeActions(){
		isAddOrUpdateEnabled = false;
		isChangeStatusEnabled = false;
		isDeleteEnabled = false;
	}
	
	/**
	 * Retourne null. Non utilisé
	 * @param json
	 * @return ContentValues
	 */
	@Override
	protected ContentValues getDataToInsert(JSONObject json) {
		return null;
	}

	/**
	 * Non utilisé
	 */
	@Override
	public String getUrl(Context context, PzWebService.ActionType action, int page) {
		return null;
	}
}

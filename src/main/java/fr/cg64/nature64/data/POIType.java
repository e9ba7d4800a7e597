package fr.cg64.nature64.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteException;

import com.ralrilix.framework.data.PzDataModel;
import com.ralrilix.framework.data.PzDatabase;
import com.ralrilix.framework.data.PzWebService;
import com.ralrilix.framework.utils.PzAndroidSystem;
import com.ralrilix.framework.utils.PzLog;

import org.json.JSONObject;

public class POIType extends PzDataModel {
	
	/**
	 * Six columns: the four shared ones plus name and type.
	 */
	public static final int TABLE_COUNT = 6;
	
	public static final String 		TABLE_NAME 	= "POI_TYPE";
	public static final String 		NAME 		= "name";
	public static final String 		TYPE 		= "type";
	
	/**
	 * Zero-based indexes after the four shared columns.
	 */
	public static final int 		NUM_NAME 	= 4;
	public static final int 		NUM_TYPE 	= 5;
	
	private static POIType instance = null;

	private POIType(){}
	
	public static POIType getInstance(){
		if (instance == null)
			instance = new POIType();
		
		return instance;
	}
	
	/**
	 * Initialisation des requetes de la table
	 */
	@Override
	public void initializeQueries() {
		mTableName = TABLE_NAME;

		mCreateQuery = "CREATE TABLE POI_TYPE (" +
					   "_id TEXT PRIMARY KEY," +
					   "status INTEGER," +
					   "created_at DATETIME," +
					   "updated_at DATETIME," +
					   "name TEXT," +
					   "type TEXT)";

		mDropQuery   = "DROP TABLE POI_TYPE";
	}
	
	/**
	 * Active les actions autorisées sur la table
	 */
	@Override
	public void initializeActions(){
		isAddOrUpdateEnabled = true;
		isChangeStatusEnabled = false;
		isDeleteEnabled = true;
	}
	
	/**
	 * Récupère les données obtenues via le serveur et les convertit en ContentValues
	 * afin de les insérer dans la base de données
	 * @param json: données obtenues via le serveur
	 * @return ContentValues
	 */
	@Override
	protected ContentValues getDataToInsert(JSONObject json) {
		ContentValues data = null;
		
		try {
			// Every key is required. Any missing key returns null, which insert then logs.
			data = new ContentValues();
			
			data.put("_id", json.getString("id"));
			data.put("status", 1);
			data.put("created_at", json.getString("created_at"));
			data.put("updated_at", json.getString("updated_at"));
			data.put(NAME, json.getString(NAME));
			data.put(TYPE, json.getString(TYPE));
		}
		catch (Exception ex){
			data = null;
			PzLog.e("Error while inserting POIType: " + ex.getMessage());
		}
		
		return data;
	}

	/**
	 * Surcharge de la fonction insert de la base de données. A partir des valeurs reçues
	 * par le serveur, une tentative d'insertion est effectuée. L'insertion est une opération
	 * multiple: la donnée peut exister, auquel cas l'insertion échoue et déclenche une exception
	 * de contrainte. On effectue alors une mise à jour de la donnée déjà existante. Une donnée peut 
	 * ne pas être valide auquel cas l'insertion déclenche simplement une exception SQL.
	 * @param db: base de données manipulée
	 * @param tableName: nom de la table à laquelle il faut ajouter la donnée
	 * @param data: données à insérer dans la table
	 */
	@Override
	protected void insert(PzDatabase db, String tableName, ContentValues data) {
		// Single-row write with no transaction. A failed update is only logged.
		if (data == null)
			PzLog.e("Error while inserting " + tableName + ": error in json parsing");
		else {
			try {
				db.getBDD().insertOrThrow(tableName, null,  data);
			}
			// SQL Constraint: la donnee peut deja existe dans la base --> Update
			catch (SQLiteConstraintException ex) {
				try {
					// L'identifiant est un texte: il est passé en paramètre de la requête
					db.getBDD().update(tableName, data, "_id=?", new String[]{ data.getAsString("_id") });
				}
				// Erreur
				catch (SQLiteException e) {
					PzLog.e("Error while updating " + tableName + ": " + e.getMessage());
				}
			}
			// Autre erreur
			catch (SQLiteException e) {
				PzLog.e("Error while inserting " + tableName + ": " + e.getMessage());
			}
		}
	}

	/**
	 * Same filter scheme as POI: updated_at greater than the last update date, with spaces encoded
	 * as %20.
	 */
	@Override
	public String getUrl(Context context, PzWebService.ActionType action, int page) {
		String udid = PzAndroidSystem.getAndroidUdid(context);
		String parameters = "";
		
		switch (action){
		case ADD_OR_UPDATE:
			parameters = "&updated_at=gt,";
			break;
		case DELETE:
			parameters = "&deleted_at=null,false&updated_at=gt,";
			break;
		case CHANGE_STATUS:
			parameters = "&status=0&updated_at=gt,";
			break;
		}
		
		return PzWebService.DOMAIN_WS + 
				"android/poitype.json?noenc&page=" + page + "&udid=" + udid + 
				(parameters.isEmpty() ? "" : parameters + getLastUpdateDate().replace(" ", "%20"));
	}
}

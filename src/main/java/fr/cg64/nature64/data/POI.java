package fr.cg64.nature64.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.ralrilix.framework.data.PzDataModel;
import com.ralrilix.framework.data.PzDatabase;
import com.ralrilix.framework.data.PzWebService;
import com.ralrilix.framework.utils.PzAndroidSystem;
import com.ralrilix.framework.utils.PzLog;
import com.ralrilix.framework.utils.PzString;

import fr.cg64.nature64.utils.UrlProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class POI extends PzDataModel {
	
	/**
	 * Unlike the other models, this count is not the number of columns in the CREATE query (14).
	 */
	public static final int TABLE_COUNT = 11;
	
	public static final String 		TABLE_NAME 			= "POI";
	public static final String 		ENS_ID 				= "ens_id";
	public static final String 		POI_TYPE_ID 		= "poi_type_id";
	public static final String 		IMAGE 				= "image";
	public static final String 		PATH 				= "path";
	public static final String 		IS_ORIGINAL 		= "is_original";
	public static final String 		NAME 				= "name";
	public static final String 		DESCRIPTION 		= "description";
	public static final String 		IS_BASQUE 			= "is_basque";
	public static final String 		IS_OCCITAN 			= "is_occitan";
	
	public static final int 		NUM_IS_ORIGINAL 	= 8;
	/**
	 * Zero-based column indexes in CREATE order: ens_id 4, poi_type_id 5, image 6, path 7,
	 * is_original 8, name 9, description 10, is_basque 11, is_occitan 12.
	 */
	public static final int 		NUM_ENS_ID 			= 4;
	public static final int 		NUM_POI_TYPE_ID 	= 5;
	public static final int 		NUM_IMAGE 			= 6;
	public static final int 		NUM_PATH 			= 7;
	public static final int 		NUM_NAME 			= 9;
	public static final int 		NUM_DESCRIPTION 	= 10;

	// Champs basque et occitan
	public static final int 		NUM_IS_BASQUE 		= 11;
	public static final int 		NUM_IS_OCCITAN 		= 12;
	
	private static POI instance = null;
	// Liste des médias liés au POI en cours d'insertion
	private List<ContentValues> mediaValues = new ArrayList<ContentValues>();
	// Liste des coordonnees liées au POI en cours d'insertion
	private List<ContentValues> coordValues = new ArrayList<ContentValues>();
	
	private POI(){}
	
	public static POI getInstance(){
		if (instance == null)
			instance = new POI();
		
		return instance;
	}
	
	/**
	 * Initialisation des requetes de la table
	 */
	@Override
	public void initializeQueries() {
		mTableName = TABLE_NAME;

		mCreateQuery = "CREATE TABLE POI (" +
					   "_id INTEGER PRIMARY KEY," +
					   "status INTEGER," +
					   "created_at DATETIME," +
					   "updated_at DATETIME," +
					   "ens_id INTEGER," +
					   "poi_type_id TEXT," +
					   "image TEXT," +
					   "path TEXT," +
					   "is_original BOOLEAN," +
					   "name TEXT," +
					   "description TEXT," +
					   "is_basque BOOLEAN," +
					   "is_occitan BOOLEAN, " +
					   "FOREIGN KEY (ens_id) REFERENCES ENS (_id), " +
					   "FOREIGN KEY (poi_type_id) REFERENCES POI_TYPE (_id));";

		mDropQuery   = "DROP TABLE POI";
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
	 * Récupère les données obtenues via le serveur et les convertit en ContentValues,
	 * en préparant les données liées (coordinate et media)
	 * @param json: données obtenues via le serveur
	 * @return ContentValues
	 */
	@Override
	protected ContentValues getDataToInsert(JSONObject json) {
		ContentValues data = null;
		JSONObject jo = null;
		JSONArray ja = null;
		// Rows left queued by an earlier POI whose insert failed are dropped.
		mediaValues.clear();
		coordValues.clear();
		
		try {
			data = new ContentValues();
			
			// optString gives "" for a missing "id". parseInt("") then throws, and the method
			// returns null.
			data.put("_id", Integer.parseInt(json.optString("id")));
			data.put("status", 1);
			data.put("created_at", json.optString("created_at"));
			data.put("updated_at", json.optString("updated_at"));
			data.put(ENS_ID, json.optString(ENS_ID));
			data.put(POI_TYPE_ID, json.optString(POI_TYPE_ID));
			data.put(IMAGE, json.optString(IMAGE));
			data.put(PATH, json.optString(PATH));
			data.put(IS_ORIGINAL, json.optString(IS_ORIGINAL));
			data.put(NAME, PzString.capitalizeFirstLetter(json.optString(NAME)));
			data.put(DESCRIPTION, PzString.removeLineSeparatorFromString(json.optString(DESCRIPTION)));
			// Missing or non-boolean flags default to false.
			data.put(IS_BASQUE, json.optBoolean(IS_BASQUE, false));
			data.put(IS_OCCITAN, json.optBoolean(IS_OCCITAN, false));
			
			// Ajout de la miniature de l'image du POI à la liste des médias à télécharger
			ENSDownloaderService.addToMediaList(UrlProvider.getListThumbnail(data.getAsString(IMAGE)));
			
			ja = json.optJSONArray("Media");
			if (ja != null){
				for(int i=0; i < ja.length(); i++){
					jo = ja.optJSONObject(i);
					// Each media row gets the POI's own ens_id and id, so its poi_id is never null
					// here.
					mediaValues.add(Media.getInstance().getDataToInsert(jo, json.optString(ENS_ID), json.optString("id")));
				}
			}
			
			ja = json.optJSONArray("Coordinate");
			if (ja != null){
				for(int i=0; i < ja.length(); i++){
					jo = ja.optJSONObject(i);
					coordValues.add(Coordinate.getInstance().getDataToInsert(jo, json.optString(ENS_ID), json.optString("id")));
				}
			}
		}
		catch (Exception ex){
			data = null;
			PzLog.e("Error while inserting POI: " + ex.getMessage());
		}
		
		return data;
	}
	
	/**
	 * Crée l'URL utilisée pour effectuer la requête vers le serveur
	 */
	@Override
	public String getUrl(Context context, PzWebService.ActionType action, int page) {
		// Every action but NONE filters on updated_at greater than the last update date. Spaces are
		// replaced with %20 because the date is appended raw to the query string.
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
			
		return PzWebService.DOMAIN_WS + "android/poi.json?noenc&page=" + page + "&udid=" + udid + 
						(parameters.isEmpty() ? "" : parameters + getLastUpdateDate().replace(" ", "%20"));
	}
	
	/**
	 * Surcharge de la méthode insert. Permet l'insertion d'un POI, ainsi que les medias et les coordinates
	 * qui lui sont liés
	 * @param db : Base de données
	 * @param tableName: nom de la table (où) devant recevoir les données
	 * @param data: données (ce qu'il faut) devant être insérées dans la table 
	 */
	@Override
	protected void insert(PzDatabase db, String tableName, ContentValues data){
		// The POI, its media and its coordinates are written in one transaction. Any failure other
		// than a duplicate key returns without setTransactionSuccessful, so all of them roll back.
		if (data != null){
			SQLiteDatabase localBdd = db.getBDD();
			
			localBdd.beginTransaction();
			
			// INSERT POI
			try {
				// A constraint failure is taken to mean the row already exists, and it is updated
				// by its _id instead. The integer _id is concatenated into the WHERE clause.
				localBdd.insertOrThrow(tableName, null, data);
				PzLog.d("-> insert POI data");
			}
			// SQL Constraint: la donnee peut deja existe dans la base --> Update
			catch (SQLiteConstraintException ex) {
				try {
					db.getBDD().update(tableName, data, "_id=" + data.getAsString("_id"), null);
					PzLog.d("-> update POI data");
				}
				// Erreur
				catch (SQLiteException e) {
					PzLog.e("Error while updating " + tableName + ": " + e.getMessage());
					localBdd.endTransaction();
					return;
				}
			}
			// Autre erreur
			catch (SQLiteException e) {
				PzLog.e("Error while inserting " + tableName + ": " + e.getMessage());
				localBdd.endTransaction();
				return;
			}
			
			// INSERT ASSOCIATED TABLES
			for (ContentValues mediaData: mediaValues){
				try {
					localBdd.insertOrThrow(Media.TABLE_NAME, null, mediaData);
					PzLog.d("\t-> insert Media");
				}
				catch (SQLiteConstraintException ex) {
					try {
						db.getBDD().update(Media.TABLE_NAME, mediaData, "_id=" + mediaData.getAsString("_id"), null);
						PzLog.d("\t-> update Media");
					}
					catch (SQLiteException e) {
						PzLog.e("Error while updating " + Media.TABLE_NAME + ": " + e.getMessage());
						localBdd.endTransaction();
						return;
					}
				}
				catch (SQLiteException e) {
					PzLog.e("Error while inserting " + Media.TABLE_NAME + ": " + e.getMessage());
					localBdd.endTransaction();
					return;
				}
			}
			for (ContentValues coordData: coordValues){
				try {
					localBdd.insertOrThrow("COORDINATE", null,  coordData);
					PzLog.d("\t-> insert Coordinate");
				}
				catch (SQLiteConstraintException ex) {
					try {
						db.getBDD().update("COORDINATE", coordData, "_id=" + coordData.getAsString("_id"), null);
						PzLog.d("\t-> update Coordinate");
					}
					catch (SQLiteException e) {
						PzLog.e("Error while updating COORDINATE: " + e.getMessage());
						localBdd.endTransaction();
						return;
					}
				}
				catch (SQLiteException e) {
					PzLog.e("Error while inserting COORDINATE: " + e.getMessage());
					localBdd.endTransaction();
					return;
				}
			}
			
			// Marked successful before the buffers are cleared, so cleared buffers always mean
			// committed rows.
			localBdd.setTransactionSuccessful();
			
			mediaValues.clear();
			coordValues.clear();
			
			localBdd.endTransaction();
		}
		else
			PzLog.e("Error while inserting " + tableName + ": error in json parsing");
	}
	
	/**
	 * Surcharge de la méthode delete. Permet la suppression du POI ainsi que des données liées (medias et coordinates)
	 * @param db: base de données manipulée
	 * @param data: JSONObject représentant les actions du serveur
	 * @param tableName: nom de la table sur laquelle les opérations sont exécutées
	 */
	@Override
	protected void delete(PzDatabase db, JSONObject data, String tableName){
		// The POI, its media and its coordinates are deleted in one transaction. A failure at any
		// step rolls back the earlier deletes.
		SQLiteDatabase localBdd = db.getBDD();
		String poiId = "";
		
		localBdd.beginTransaction();
		// DELETE POI
		try {
			// A missing "id" throws here and is logged with an empty id.
			poiId = data.getString("id");
			localBdd.delete(tableName, "_id=?", new String[]{ poiId });
		}
		catch (Exception ex){
			PzLog.e("Error while deleting POI " + poiId + ": " + ex.getMessage());
			localBdd.endTransaction();
			return;
		}
		
		// DELETE ASSOCIATED TABLES
		try {
			// Media are matched on the text poi_id column, using the same id string.
			localBdd.delete(Media.TABLE_NAME, Media.POI_ID + "=?", new String[]{ poiId });
		}
		catch (Exception ex){
			PzLog.e("Error while deleting medias related to the POI " + poiId + ": " + ex.getMessage());
			localBdd.endTransaction();
			return;
		}
		
		try {
			localBdd.delete("COORDINATE", "poi_id=?", new String[]{ poiId });
		}
		catch (Exception ex){
			PzLog.e("Error while deleting coordinates related to the POI " + poiId + ": " + ex.getMessage());
			localBdd.endTransaction();
			return;
		}
		
		localBdd.setTransactionSuccessful();
		
		localBdd.endTransaction();
		
		PzLog.e("Deletion successful: POI " + poiId);
	}
}

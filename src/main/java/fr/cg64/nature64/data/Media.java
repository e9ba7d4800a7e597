/*
 * Describes the MEDIA table and turns one server media object into a row for it, while queuing its
 * files for download. POI calls the three-argument getDataToInsert once for each entry in its
 * "Media" array, passing the owning ENS and POI ids. That method sets status 1 and null
 * timestamps, copies the text fields, and adds URLs to the ENSDownloaderService media list. The
 * one-argument framework hook returns null and every framework action is disabled, so the rows are
 * written by POI's insert.
 */
package fr.cg64.nature64.data;

import android.content.ContentValues;
import android.content.Context;

import com.ralrilix.framework.data.PzDataModel;
import com.ralrilix.framework.data.PzWebService;
import com.ralrilix.framework.utils.PzLog;

import fr.cg64.nature64.utils.UrlProvider;

import org.json.JSONObject;

public class Media extends PzDataModel {

	/**
	 * Twelve equals the number of columns in the create query.
	 */
	public static final int TABLE_COUNT = 12;
	
	public static final String 		TABLE_NAME 			= "MEDIA";
	public static final String 		MODEL_NAME 			= "model_name";
	public static final String 		ENS_ID 				= "ens_id";
	public static final String 		POI_ID 				= "poi_id";
	public static final String 		TITLE 				= "title";
	public static final String 		URL 				= "url";
	public static final String 		TYPE 				= "type";
	public static final String 		COPYRIGHT 			= "copyright";
	public static final String 		AUTHOR 				= "author";
	
	/**
	 * These are zero-based column positions in the create query's order, with _id, status,
	 * created_at and updated_at taking 0 to 3.
	 */
	public static final int 		NUM_MODEL_NAME 		= 4;
	public static final int 		NUM_ENS_ID 			= 5;
	public static final int 		NUM_POI_ID 			= 6;
	public static final int 		NUM_TITLE 			= 7;
	public static final int 		NUM_URL 			= 8;
	public static final int 		NUM_TYPE 			= 9;
	public static final int 		NUM_COPYRIGHT 		= 10;
	public static final int 		NUM_AUTHOR 			= 11;
	
	private static Media instance = null;

	private Media(){}
	
	public static Media getInstance(){
		if (instance == null)
			instance = new Media();
		
		return instance;
	}
	
	/**
	 * Initialisation des requetes de la table
	 */
	@Override
	public void initializeQueries() {
		mTableName = TABLE_NAME;

		mCreateQuery = "CREATE TABLE MEDIA (" +
					   "_id INTEGER PRIMARY KEY," +
					   "status INTEGER," +
					   "created_at DATETIME," +
					   "updated_at DATETIME," +
					   "model_name TEXT," +
					   "ens_id TEXT," +
					   "poi_id TEXT," +
					   "title TEXT," +
					   "url TEXT," +
					   "type TEXT," +
					   "copyright TEXT," +
					   "author TEXT)";

		mDropQuery   = "DROP TABLE MEDIA";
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
	 * Ne pas utiliser
	 * @param json
	 * @return ContentValues
	 */
	@Override
	protected ContentValues getDataToInsert(JSONObject json) {
		// Rows are built only by the three-argument overload, which needs the owning ids.
		return null;
	}
	
	/**
	 * Récupère les données à insérer dans la base de données
	 * @param json: donnees obtenues via le serveur
	 * @return ContentValues
	 */
	protected ContentValues getDataToInsert(JSONObject json, String ensID, String poiID){
		ContentValues data = null;
		
		try {
			data = new ContentValues();
			
			// The server sends the id as a string, which is parsed into the integer key. A missing
			// key throws JSONException and a non-numeric id throws NumberFormatException; the
			// catch below turns either one into a null result.
			data.put("_id", Integer.parseInt(json.getString("id")));
			data.put("status", 1);
			data.putNull("created_at");
			data.putNull("updated_at");
			data.put(MODEL_NAME, json.getString(MODEL_NAME));
			data.put(ENS_ID, ensID);
			// A null poiID is stored as SQL NULL.
			if (poiID == null)
				data.putNull(POI_ID);
			else
				data.put(POI_ID, poiID);
			data.put(TITLE, json.getString(TITLE));
			data.put(URL, json.getString(URL));
			data.put(TYPE, json.getString(TYPE));
			data.put(COPYRIGHT, json.getString(COPYRIGHT));
			data.put(AUTHOR, json.getString(AUTHOR));
			
			// Ajout du média à la liste des fichiers à télécharger
			if (data.getAsString(TYPE).equals("image")){
				if (poiID == null){
					ENSDownloaderService.addToMediaList(UrlProvider.getFullPreview(data.getAsString(URL)));
					ENSDownloaderService.addToMediaList(UrlProvider.getPOIDetailThumbnail(data.getAsString(URL)));
				}
				else {
					ENSDownloaderService.addToMediaList(UrlProvider.getFullPreview(data.getAsString(URL)));
					ENSDownloaderService.addToMediaList(UrlProvider.getPOIDetailThumbnail(data.getAsString(URL)));
				}
			}
			else {
				ENSDownloaderService.addToMediaList(data.getAsString(URL));
			}
				
		}
		catch (Exception ex){
			// A failure anywhere above returns null rather than a partly filled row. URLs already
			// queued stay in the download list.
			data = null;
			PzLog.e("Error while inserting Media: " + ex.getMessage());
		}
		
		return data;
	}

	/**
	 * Non utilisé
	 */
	@Override
	public String getUrl(Context context, PzWebService.ActionType action, int page) {
		// This model builds no server URL.
		return null;
	}

}

/*
 * Maps site records from the web service JSON into the local ENS table and keeps their media and
 * tag rows in step. getDataToInsert turns one JSON object into a row. When a download is running,
 * it also hands the map and thumbnail URLs to the downloader, and it fills two instance lists with
 * media and tag rows. insert then writes the site row and those queued rows in one transaction,
 * updating rows that already exist. The singleton shares these lists between the two calls, so
 * parsing and inserting one site must run back to back. getUrl builds the paged request URL, and
 * delete removes a site with its media and POI rows in one transaction.
 */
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

/**
 * Management of the ENS (site) items
 */
public class ENS extends PzDataModel {
	// table description
	public final static String TABLE_NAME = "ENS";
	public static final int TABLE_COUNT = 26;

	/**
	 * Created on the first getInstance call; its media and tag lists carry state from
	 * getDataToInsert to insert.
	 */
	private static ENS instance = null;

	public static final int UNAVAILABLE = 0;
	public static final int AVAILABLE = 1;
	public static final int DOWNLOADING = 2;
	
	public static final int ENS_AVAILABLE    = 0;
	public static final int ENS_NOT_DOWNLOADED    = 1;
	public static final int ENS_TO_COME      = 2;
	public static final int ENS_UPDATE       = 3;
	public static final int ENS_DOWNLOADING  = 4;

	// list of the fields in the database
	public static final String NAME = "name";
	/**
	 * Zero-based column positions in the create query: _id, status, created_at and updated_at take
	 * 0 to 3, so name is 4 and distance is 24.
	 */
	public static final int NUM_NAME = 4;
	public final static String SHORT_NAME = "short_name";
	public final static int NUM_SHORT_NAME = 5;
	public final static String SHORT_DESCRIPTION = "short_description";
	public final static int NUM_SHORT_DESCRIPTION = 6;
	public final static String DESCRIPTION = "description";
	public final static int NUM_DESCRIPTION = 7;
	public static final String LEISURE = "leisure";
	public static final int NUM_LEISURE = 8;
	public static final String RULES = "rules";
	public static final int NUM_RULES = 9;
	public static final String OPENING = "opening";
	public static final int NUM_OPENING = 10;
	public static final String LATITUDE = "latitude";
	public static final int NUM_LATITUDE = 11;
	public static final String LONGITUDE = "longitude";
	public static final int NUM_LONGITUDE = 12;
	public static final String ZIP = "zip";
	public static final int NUM_ZIP = 13;
	public static final String CITY = "city";
	public static final int NUM_CITY = 14;
	public static final String IMAGE = "image";
	public static final int NUM_IMAGE = 15;
	public static final String MAP = "map";
	public static final int NUM_MAP = 16;
	public static final String MAP_NO_LAT = "map_no_lat";
	public static final int NUM_MAP_NO_LAT = 17;
	public static final String MAP_NO_LNG = "map_no_lng";
	public static final int NUM_MAP_NO_LNG = 18;
	public static final String MAP_SE_LAT = "map_se_lat";
	public static final int NUM_MAP_SE_LAT = 19;
	public static final String MAP_SE_LNG = "map_se_lng";
	public static final int NUM_MAP_SE_LNG = 20;
	/**
	 * These four columns are app-local and not read from the server JSON; getDataToInsert fills
	 * them with defaults.
	 */
	public static final String NEED_UPDATE = "need_update";
	public static final int NUM_NEED_UPDATE = 21;
	public static final String LAST_DOWNLOAD = "last_download";
	public static final int NUM_LAST_DOWNLOAD = 22;
	public static final String IS_FAVORITE = "is_favorite";
	public static final int NUM_IS_FAVORITE = 23;
	public static final String DISTANCE = "distance";
	public static final int NUM_DISTANCE = 24;

	// related rows waiting to be inserted with the ENS
	private List<ContentValues> mediaValues = new ArrayList<ContentValues>();
	/**
	 * Each entry holds an ens_id and a tag_id, which together identify the row in ENS_TAG.
	 */
	private List<ContentValues> tagValues = new ArrayList<ContentValues>();

	private ENS() {
	}

	/**
	 * Lazily creates the single shared instance on the first call and returns it afterwards.
	 */
	public static ENS getInstance() {
		if (instance == null) {
			instance = new ENS();
		}
		return instance;
	}

	@Override
	public void initializeQueries() {
		mTableName = TABLE_NAME;
		// Column order must match the NUM_ constants above, which give each column's position.
		mCreateQuery = "CREATE TABLE ENS (_id INTEGER PRIMARY KEY,status INTEGER,created_at DATETIME,updated_at DATETIME,name TEXT,short_name TEXT,short_description TEXT,description TEXT,leisure TEXT,rules TEXT,opening TEXT,latitude REAL,longitude REAL,zip TEXT,city TEXT,image TEXT,map TEXT,map_no_lat REAL,map_no_lng REAL,map_se_lat REAL,map_se_lng REAL,need_update INTEGER,last_download DATETIME,is_favorite INTEGER,distance INTEGER)";
		mDropQuery = "DROP TABLE " + TABLE_NAME;
	}

	@Override
	public void initializeActions() {
		// Enables the add-or-update and delete syncs; status changes are not synced for this
		// table.
		isAddOrUpdateEnabled = true;
		isChangeStatusEnabled = false;
		isDeleteEnabled = true;
	}

	@Override
	protected ContentValues getDataToInsert(JSONObject jsonObj) {
		ContentValues ensValues = null;
		// Rows left queued by an earlier ENS whose insert failed are dropped.
		mediaValues.clear();
		// The lists are cleared before parsing so that insert only writes rows for the site parsed
		// last.
		tagValues.clear();
		try {
			ensValues = new ContentValues();

			// A missing or non-numeric id makes parseInt throw; the catch below then turns the
			// whole result into null.
			int id = Integer.parseInt(jsonObj.optString("id", null));
			ensValues.put("_id", id); // mapping id du noeud vers _id
			ensValues.put("status", jsonObj.optString("status", null)); // mapping depuis status
			ensValues.put("created_at", jsonObj.optString("created_at", null)); // mapping depuis created_at
			ensValues.put("updated_at", jsonObj.optString("updated_at", null)); // mapping depuis updated_at
			ensValues.put("name", jsonObj.optString("name", null)); // mapping depuis name
			ensValues.put("short_name", jsonObj.optString("short_name", null)); // mapping
			// Line separators are stripped from the long text fields before they are stored.
			ensValues.put("short_description",
					PzString.removeLineSeparatorFromString(jsonObj.optString(
							"short_description", null))); // mapping
			ensValues.put("description", PzString.removeLineSeparatorFromString(jsonObj
					.optString("description", null))); // mapping
			ensValues.put("leisure", PzString.removeLineSeparatorFromString(jsonObj
					.optString("leisure", null))); // mapping
			ensValues.put("rules", PzString.removeLineSeparatorFromString(jsonObj
					.optString("rules", null))); // mapping
			ensValues.put("opening", PzString.removeLineSeparatorFromString(jsonObj
					.optString("opening", null))); // mapping
			// Coordinates are stored as JSON strings; SQLite's REAL affinity on these columns
			// converts numeric text when it is stored.
			ensValues.put("latitude", jsonObj.optString("latitude", null)); // mapping
			ensValues.put("longitude", jsonObj.optString("longitude", null)); // mapping
			ensValues.put("zip", jsonObj.optString("zip", null)); // mapping
			ensValues.put("city", jsonObj.optString("city", null)); // mapping
			ensValues.put("image", jsonObj.optString("image", null)); // mapping
			ensValues.put("map", jsonObj.optString("map", null)); // mapping
			ensValues.put("map_no_lat", jsonObj.optString("map_no_lat", null)); // mapping
			ensValues.put("map_no_lng", jsonObj.optString("map_no_lng", null)); // mapping
			ensValues.put("map_se_lat", jsonObj.optString("map_se_lat", null)); // mapping
			ensValues.put("map_se_lng", jsonObj.optString("map_se_lng", null)); // mapping

			// gestion des données spéciales de l'app
			ensValues.put("need_update", 0);
			// Every parse resets these columns, so a server update to an existing site also
			// overwrites its favorite flag and last_download through insert's update path.
			ensValues.put("last_download", "2010-01-01 00:00:00");
			ensValues.put("is_favorite", 0);
			ensValues.put("distance", 0);

			// addToMediaList only records a URL while the downloader flag is set and the URL is
			// not empty; its set drops duplicates.
			ENSDownloaderService.addToMediaList(UrlProvider.getMapURL(ensValues
					.getAsString("map")));
			ENSDownloaderService.addToMediaList(UrlProvider
					.getListThumbnail(ensValues.getAsString("image")));

			JSONObject jsonMedia;
			// Each media object becomes a MEDIA row through Media.getDataToInsert, with this
			// site's id as the parent.
			JSONArray jsonArray = jsonObj.optJSONArray("Media");
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonMedia = jsonArray.optJSONObject(i);
					mediaValues.add(Media.getInstance().getDataToInsert(
							jsonMedia, jsonObj.optString("id"), null));
				}
			}

			// Tag entries are plain ids; each one becomes an (ens_id, tag_id) pair tied to this
			// site.
			jsonArray = jsonObj.optJSONArray("Tag");
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					ContentValues values = new ContentValues();
					values.put("ens_id", id);
					values.put("tag_id", jsonArray.getString(i));
					tagValues.add(values);
				}
			}
		} catch (Exception e) {
			// Any parsing error turns the whole ENS into null. Media or tag rows already appended
			// before the failure stay queued until the next ENS is parsed.
			ensValues = null;
			PzLog.e("Error while inserting ENS: " + e.getMessage());
		}

		// A null result tells insert that parsing failed, and insert then only logs the failure.
		return ensValues;
	}

	@Override
	public String getUrl(Context c, PzWebService.ActionType type, int page) {
		String udid = PzAndroidSystem.getAndroidUdid(c);

		String extra = "";

		switch (type) {
		case ADD_OR_UPDATE:
			extra = "&updated_at=gt,";
			break;
		case DELETE:
			extra = "&deleted_at=null,false&updated_at=gt,";
			break;
		case CHANGE_STATUS:
			extra = "&updated_at=gt,";
			break;
		default:
			break;
		}

		// Spaces in the last update date are encoded as %20 so that the date and time stay in one
		// query value.
		return PzWebService.DOMAIN_WS + "android/ens.json?noenc" + "&" + "page" + "=" + page
				+ "&" + "udid" + "=" + udid
				+ (extra.isEmpty() ? "" : extra + getLastUpdateDate().replace(" ", "%20"));
	}

	@Override
	protected void insert(PzDatabase db, String table, ContentValues ensValues) {
		if (ensValues == null) {
			PzLog.e("Error while inserting " + table
					+ ": error in json parsing");
		} else {
			SQLiteDatabase sqlDb = db.getBDD();
			// Any error that stops the loop ends the transaction without marking it successful,
			// which rolls back the site row along with its media and tag rows.
			sqlDb.beginTransaction();
			try {
				sqlDb.insertOrThrow(table, null, ensValues);
				PzLog.d("-> insert ENS data");
			} catch (SQLiteConstraintException e) {
				try {
					// A constraint error here means a row with this _id already exists, so its
					// columns are overwritten with the new values.
					db.getBDD().update(table, ensValues,
							"_id=" + ensValues.getAsString("_id"), null);
					PzLog.d("-> update ENS data");
				} catch (SQLiteException excep) {
					PzLog.e("Error while updating " + table + ": "
							+ excep.getMessage());
					sqlDb.endTransaction();
					return;
				}
			} catch (SQLiteException e) {
				PzLog.e("Error while inserting " + table + ": "
						+ e.getMessage());
				sqlDb.endTransaction();
				return;
			}

			// Media
			for (ContentValues media : mediaValues) {
				// Media rows are upserted by their own _id, using the same insert-then-update
				// fallback as the site row.
				try {
					sqlDb.insertOrThrow("MEDIA", null, media);
					PzLog.d("\t-> insert Media");
				} catch (SQLiteConstraintException e) {
					try {
						db.getBDD().update("MEDIA", media,
								"_id=" + media.getAsString("_id"), null);
						PzLog.d("\t-> update Media");
					} catch (SQLiteException excep) {
						PzLog.e("Error while updating MEDIA: "
								+ excep.getMessage());
						sqlDb.endTransaction();
						return;
					}
				} catch (SQLiteException e) {
					PzLog.e("Error while inserting MEDIA: " + e.getMessage());
					sqlDb.endTransaction();
					return;
				}
			}

			// Tags
			for (ContentValues tag : tagValues) {
				try {
					sqlDb.insertOrThrow("ENS_TAG", null, tag);
					PzLog.d("\t-> insert Tag");
				} catch (SQLiteConstraintException e) {
					try {
						// Tag rows have no single key here, so the existing pair is matched on
						// ens_id and tag_id.
						db.getBDD().update("ENS_TAG", tag, "ens_id=? and tag_id=?",
								new String[] { tag.getAsString("ens_id"), tag.getAsString("tag_id") });
						PzLog.d("\t-> update Tag");
					} catch (SQLiteException excep) {
						PzLog.e("Error while updating ENS_TAG: "
								+ excep.getMessage());
						sqlDb.endTransaction();
						return;
					}
				} catch (SQLiteException e) {
					PzLog.e("Error while inserting ENS_TAG: " + e.getMessage());
					sqlDb.endTransaction();
					return;
				}
			}

			// Marked successful only after the site row and all its media and tag rows have been
			// written.
			sqlDb.setTransactionSuccessful();

			// Only reached after every row succeeded; after an early return the next parse empties
			// both lists.
			mediaValues.clear();
			tagValues.clear();

			sqlDb.endTransaction();
		}
	}

	/**
	 * Upserts one row by _id without a transaction and without touching the queued media and tag
	 * lists.
	 */
	protected void lightInsert(PzDatabase db, String table, ContentValues cv) {
		if (cv == null) {
			PzLog.e("Error while inserting " + table
					+ ": error in json parsing");
		} else {
			try {
				db.getBDD().insertOrThrow(table, null, cv);
				PzLog.d("-> insert ENS data for "
						+ cv.getAsString(NAME));
			} catch (SQLiteConstraintException e) {
				PzLog.e("Error while inserting " + table + ": "
						+ e.getMessage() + "-> trying to update");
				db.getBDD().update(table, cv,
						"_id = " + cv.getAsInteger("_id"), null);
				PzLog.d("-> updating ENS data for "
						+ cv.getAsString(NAME));
			} catch (SQLiteException e) {
				PzLog.e("Error while inserting " + table + ": "
						+ e.getMessage());
			}
		}
	}

	@Override
	protected void delete(PzDatabase db, JSONObject jsonObj, String table) {
		SQLiteDatabase sqlDB = db.getBDD();
		sqlDB.beginTransaction();

		String id = "";

		try {
			id = jsonObj.getString("id");
			sqlDB.delete(table, "_id=?", new String[] { id });
		} catch (Exception e) {
			PzLog.e("Error while deleting ENS " + id + ": " + e.getMessage());
			sqlDB.endTransaction();
			return;
		}

		try {
			sqlDB.delete("MEDIA", "ens_id=?", new String[] { id });
		} catch (Exception e) {
			PzLog.e("Error while deleting medias related to the ENS " + id
					+ ": " + e.getMessage());
			sqlDB.endTransaction();
			return;
		}

		try {
			sqlDB.delete("POI", "ens_id=?", new String[] { id });
		} catch (Exception e) {
			PzLog.e("Error while deleting POI related to the ENS " + id + ": "
					+ e.getMessage());
			sqlDB.endTransaction();
			return;
		}

		// Reached only after all three deletes have run, so the removals are committed together.
		sqlDB.setTransactionSuccessful();
		sqlDB.endTransaction();
		PzLog.e("Deletion successful: ENS " + id);
	}
}

/*
 * Describes the TAG table for the sync framework: its create and drop queries, which sync actions
 * apply, how one JSON tag becomes a row, and which paged URL each action fetches. One shared
 * instance is handed out by getInstance. getUrl adds an updated_at filter built from the model's
 * last update date, so only changed tags are requested.
 */
package fr.cg64.nature64.data;

import android.content.ContentValues;
import android.content.Context;

import com.ralrilix.framework.data.PzDataModel;
import com.ralrilix.framework.data.PzWebService;
import com.ralrilix.framework.utils.PzAndroidSystem;
import com.ralrilix.framework.utils.PzLog;

import org.json.JSONObject;

/**
 * Data model for Tag table.
 */
public class Tag extends PzDataModel {

	// Table name
	public static final String TABLE_NAME = "TAG";

	// Table column names and column numbers
	public static final String NAME = "name";
	/**
	 * Column numbers follow the create query: _id 0, status 1, created_at 2, updated_at 3, name 4,
	 * so TABLE_COUNT is 5.
	 */
	public static final int NUM_NAME = 4;

	// Total number of columns used for reading data from database
	public static final int TABLE_COUNT = 5;

	private static Tag instance = null;

	/**
	 * Default constructor.
	 * 
	 */
	private Tag() {
		super();
	}

	/**
	 * Return the single instance.
	 * 
	 * @return an instance of {@link Tag}
	 */
	public static Tag getInstance() {
		if (instance == null) {
			instance = new Tag();
		}
		return instance;
	}

	@Override
	public void initializeQueries() {

		mTableName = TABLE_NAME;
		mCreateQuery = "CREATE TABLE " + TABLE_NAME + " (" +
		// ID
				"_id TEXT PRIMARY KEY," +
				// fields
				"status INTEGER,created_at DATETIME,updated_at DATETIME," + NAME + " TEXT)";
		mDropQuery = "DROP TABLE " + TABLE_NAME;
	}

	@Override
	public void initializeActions() {

		isAddOrUpdateEnabled = true;
		isChangeStatusEnabled = false;
		isDeleteEnabled = true;
	}

	// ***************************************
	// ************** METHODS ****************
	// ***************************************

	@Override
	protected ContentValues getDataToInsert(JSONObject obj) {
		ContentValues values = null;

		try {
			values = new ContentValues();

			values.put("_id", obj.getString("id"));
			// Every tag stored here is marked active with status 1, and any status in the JSON is
			// not read.
			values.put("status", Integer.valueOf(1));
			values.put("created_at", obj.getString("created_at"));
			values.put("updated_at", obj.getString("updated_at"));
			values.put(NAME, obj.getString(NAME));
		} catch (Exception e) {
			// Any missing key, such as no name, makes the whole row null rather than a partial
			// insert.
			values = null;
			PzLog.e("Error while inserting Tag: " + e.getMessage());
		}

		return values;
	}

	@Override
	public String getUrl(Context context, PzWebService.ActionType type, int pageNum) {
		String udid = PzAndroidSystem.getAndroidUdid(context);
		String paramDel = "";
		switch (type) {
		case DELETE:
			paramDel = "&deleted_at=null,false&updated_at=gt,";
			break;
		case CHANGE_STATUS:
			paramDel = "&status=0&updated_at=gt,";
			break;
		case ADD_OR_UPDATE:
			paramDel = "&updated_at=gt,";
			break;
		default:
			break;
		}
		// Example: a last update date of 2011-01-01 00:00:00 with ADD_OR_UPDATE on page 2 ends in
		// &updated_at=gt,2011-01-01%2000:00:00, while other action types get no filter.
		return PzWebService.DOMAIN_WS + "android/tag.json?noenc&page=" + pageNum + "&udid=" + udid
				+ (paramDel.isEmpty() ? "" : paramDel + getLastUpdateDate().replace(" ", "%20"));
	}
}

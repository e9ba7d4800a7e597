package com.ralrilix.framework.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteException;

import com.ralrilix.framework.base.PzModel;
import com.ralrilix.framework.utils.PzLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A table kept in sync with the web service: its SQL (PzModel), the sync actions it accepts, the
 * date of its last update and how one server object is applied to it.
 */
public abstract class PzDataModel extends PzModel {

	protected boolean isAddOrUpdateEnabled;
	protected boolean isChangeStatusEnabled;
	protected boolean isDeleteEnabled;

	/**
	 * Set by PzWebService from the preferences, under the class simple name
	 */
	private String mLastUpdateDate;

	protected PzDataModel() {
		initializeQueries();
		initializeActions();
	}

	/**
	 * Sets mTableName, mCreateQuery and mDropQuery
	 */
	public abstract void initializeQueries();

	/**
	 * Sets the three is...Enabled flags
	 */
	public abstract void initializeActions();

	/**
	 * Columns of the row to write for one server object, or null if it cannot be read
	 */
	protected abstract ContentValues getDataToInsert(JSONObject json);

	/**
	 * Web-service URL of one page of this model's changes of the given type
	 */
	public abstract String getUrl(Context context, PzWebService.ActionType actionType, int page);

	/**
	 * The model URL restricted to the rows whose fieldName is fieldValue, with changes after
	 * oldUpdateDate instead of the model's last update date.
	 */
	public String getUrl(Context context, PzWebService.ActionType actionType, int page,
			String fieldName, String fieldValue, String oldUpdateDate) {
		String url = getUrl(context, actionType, page);
		// The models end their URL with the last update date ("updated_at=gt,<date>")
		String lastUpdateDate = getLastUpdateDate().replace(" ", "%20");
		if (url.endsWith(lastUpdateDate)) {
			url = url.substring(0, url.length() - lastUpdateDate.length()) + oldUpdateDate.replace(" ", "%20");
		}
		return url + "&" + fieldName + "=" + fieldValue;
	}

	public void handleObject(PzWebService.ActionType actionType, PzDatabase db, JSONObject json, String tableName) {
		switch (actionType) {
		case CHANGE_STATUS:
			if (isChangeStatusEnabled) {
				deactivate(db, json, tableName);
			}
			break;
		case DELETE:
			if (isDeleteEnabled) {
				delete(db, json, tableName);
			}
			break;
		case ADD_OR_UPDATE:
			if (isAddOrUpdateEnabled) {
				insert(db, tableName, getDataToInsert(json));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Inserts the row, or updates it when its _id already exists
	 */
	protected void insert(PzDatabase db, String tableName, ContentValues values) {
		if (values == null) {
			PzLog.e("Error while inserting " + tableName + ": error in json parsing");
			return;
		}
		try {
			db.getBDD().insertOrThrow(tableName, null, values);
		} catch (SQLiteConstraintException e) {
			try {
				db.getBDD().update(tableName, values, "_id=?", new String[] { values.getAsString("_id") });
			} catch (SQLiteException ex) {
				PzLog.e("Error while updating " + tableName + ": " + ex.getMessage());
			}
		} catch (SQLiteException e) {
			PzLog.e("Error while inserting " + tableName + ": " + e.getMessage());
		}
	}

	/**
	 * Deletes the row whose _id is the JSON "id"
	 */
	protected void delete(PzDatabase db, JSONObject json, String tableName) {
		try {
			db.getBDD().delete(tableName, "_id=?", new String[] { json.getString("id") });
		} catch (JSONException | SQLiteException e) {
			PzLog.e("Error while deleting from " + tableName + ": " + e.getMessage());
		}
	}

	/**
	 * Sets status to 0 on the row whose _id is the JSON "id"
	 */
	protected void deactivate(PzDatabase db, JSONObject json, String tableName) {
		ContentValues values = new ContentValues();
		values.put("status", 0);
		try {
			db.getBDD().update(tableName, values, "_id=?", new String[] { json.getString("id") });
		} catch (JSONException | SQLiteException e) {
			PzLog.e("Error while deactivating in " + tableName + ": " + e.getMessage());
		}
	}

	public String getLastUpdateDate() {
		return mLastUpdateDate;
	}

	public void setLastUpdateDate(String lastUpdateDate) {
		mLastUpdateDate = lastUpdateDate;
	}
}

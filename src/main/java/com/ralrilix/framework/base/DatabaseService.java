/*
 * Stores web-service rows off the UI thread. onHandleIntent reads the table name, request type and
 * JSON array from the Intent. applyData finds the model for that table and applies every row
 * inside one transaction. Its boolean becomes the what of the Message sent back through the
 * caller's Messenger. PzDatabase.sCreated must be set before any Intent arrives.
 */
package com.ralrilix.framework.base;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.ralrilix.framework.utils.PzLog;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies, in the background, the JSON rows downloaded by a PzHTTPRequest to the table of the
 * named model, then answers through the Messenger: what 1 when the data is stored, 0 on a data
 * error. Request types: 0 insert or update, 1 change status, 2 delete.
 */
public class DatabaseService extends IntentService {

	public static final String EXTRA_MESSENGER = "com.ralrilix.resaport.EXTRA_MESSENGER";
	public static final String EXTRA_MODEL_NAME = "com.ralrilix.resaport.EXTRA_MODEL_NAME";
	public static final String EXTRA_REQUEST_TYPE = "com.ralrilix.resaport.EXTRA_REQUEST_TYPE";
	public static final String EXTRA_DATA = "com.ralrilix.resaport.EXTRA_DATA";

	public DatabaseService() {
		super("DatabaseService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Message msg = Message.obtain();
		msg.what = applyData(intent.getStringExtra(EXTRA_MODEL_NAME),
				intent.getIntExtra(EXTRA_REQUEST_TYPE, -1), intent.getStringExtra(EXTRA_DATA)) ? 1 : 0;
		try {
			((Messenger) intent.getParcelableExtra(EXTRA_MESSENGER)).send(msg);
		} catch (RemoteException e) {
			PzLog.e("DatabaseService: error while answering: " + e.getMessage());
		}
	}

	/**
	 * All rows are applied in one transaction: a failing row leaves the table unchanged.
	 */
	private boolean applyData(String tableName, int requestType, String data) {
		PzModel model = null;
		// The loop does not stop at a match, so the last model with that table name wins. A null
		// table name matches none.
		for (PzModel candidate : PzDatabase.sCreated.getModels()) {
			if (candidate.getTableName().equals(tableName)) {
				model = candidate;
			}
		}
		if (model == null) {
			PzLog.e("DatabaseService: no model for table " + tableName);
			return false;
		}

		SQLiteDatabase db = PzDatabase.sCreated.getBDD();
		db.beginTransaction();
		try {
			JSONArray rows = new JSONArray(data);
			List<String> columns = getColumns(db, model.getTableName());
			for (int idx = 0; idx < rows.length(); idx++) {
				JSONObject row = rows.getJSONObject(idx);
				// This is read before the switch, so a row without "id" throws JSONException for
				// every request type and rolls back all rows.
				String[] id = { row.getString("id") };
				switch (requestType) {
				case 0:
					ContentValues values = toContentValues(row, columns);
					try {
						// When the _id already exists, the insert throws a constraint exception
						// and the same values update that row instead. For example,
						// {"id":"7","name":"A"} rewrites row 7.
						db.insertOrThrow(model.getTableName(), null, values);
					} catch (SQLiteConstraintException e) {
						db.update(model.getTableName(), values, "_id=?", id);
					}
					break;
				case 1:
					ContentValues status = new ContentValues();
					// A row without "status" sets the column to 0.
					status.put("status", row.optInt("status", 0));
					db.update(model.getTableName(), status, "_id=?", id);
					break;
				case 2:
					db.delete(model.getTableName(), "_id=?", id);
					break;
				default:
					PzLog.e("DatabaseService: unknown request type " + requestType);
					// Returning here skips setTransactionSuccessful, so endTransaction rolls back
					// the rows already applied.
					return false;
				}
			}
			db.setTransactionSuccessful();
			PzLog.d("DatabaseService: " + rows.length() + " rows applied to " + tableName);
			return true;
		} catch (JSONException | SQLiteException e) {
			PzLog.e("DatabaseService: error on table " + tableName + ": " + e.getMessage());
			return false;
		} finally {
			// This commits only if setTransactionSuccessful was reached; after an early return or
			// an exception the table is left as it was.
			db.endTransaction();
		}
	}

	private static List<String> getColumns(SQLiteDatabase db, String tableName) {
		// LIMIT 0 returns no rows, but the cursor still reports every column name of the table.
		Cursor c = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
		List<String> columns = Arrays.asList(c.getColumnNames());
		c.close();
		return columns;
	}

	/**
	 * The JSON "id" goes to "_id"; keys that are not columns of the table (nested objects,
	 * translations...) are left out.
	 */
	private static ContentValues toContentValues(JSONObject row, List<String> columns) {
		ContentValues values = new ContentValues();
		JSONArray names = row.names();
		// names() is null for an empty object, which then yields empty values.
		for (int idx = 0; names != null && idx < names.length(); idx++) {
			String key = names.optString(idx);
			String column = "id".equals(key) ? "_id" : key;
			if (columns.contains(column)) {
				// Every value is stored as its string form, and JSON null as SQL NULL.
				values.put(column, row.isNull(key) ? null : row.optString(key));
			}
		}
		return values;
	}
}

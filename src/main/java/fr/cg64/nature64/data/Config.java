/*
 * Stores key/value settings in the CONFIG table through a singleton PzDataModel that takes no part
 * in web service sync: all actions are off, and getUrl and getDataToInsert return null.
 * getPreference reads a value by key and falls back to the given default. setPreference updates
 * the key's row or inserts one through insert. insert in turn updates by _id when the insert hits
 * a constraint.
 */
package fr.cg64.nature64.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.ralrilix.framework.data.PzDataModel;
import com.ralrilix.framework.data.PzDatabase;
import com.ralrilix.framework.data.PzWebService;
import com.ralrilix.framework.utils.PzLog;

import org.json.JSONObject;

public class Config extends PzDataModel {
	
	private static Config instance = null;
	
	private Config () {}
	
	public static Config getInstance() {
		if (instance == null) {
			instance = new Config ();
		}
		
		return instance;
	}
	
	@Override
	public void initializeQueries() {
		mTableName = TABLE_NAME;
		mCreateQuery = "CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY,status INTEGER,created_at DATE,updated_at DATE,key TEXT,value TEXT);";
		mDropQuery = "DROP TABLE " + TABLE_NAME;
	}

	@Override
	public void initializeActions() {
		// The server never feeds this table; rows come only from setPreference.
		isAddOrUpdateEnabled = false;
		isChangeStatusEnabled = false;
		isDeleteEnabled = false;
	}

	@Override
	protected ContentValues getDataToInsert(JSONObject nodeToParse) {
		return null;
	}

	@Override
	public String getUrl(Context context, PzWebService.ActionType actionType, int page) {
		return null;
	}
	
	@Override
    protected void insert(PzDatabase bdd, String tableName, ContentValues values) {

    	if (values == null)
    		PzLog.e("Error while inserting " + tableName + ": nothing to add");
    	else {
    		SQLiteDatabase database = bdd.getBDD();

    		try {
    			// Rows from setPreference carry no _id, so SQLite assigns one for the INTEGER
    			// PRIMARY KEY column.
    			database.insertOrThrow(tableName, null, values);
    		} catch (SQLiteConstraintException ecx) {
    			try {
    				bdd.getBDD().update(tableName, values, "_id=" + values.getAsString("_id"), null);
    			} catch (SQLiteException ex) {
    				PzLog.e("Error while updating " + tableName + ": " + ex.getMessage());
    			}
    		} catch (SQLiteException ex) {
    			PzLog.e("Error while inserting " + tableName + ": " + ex.getMessage());
    		}
    	}
    }
	
	public String getPreference(PzDatabase db, String key, String defaultValue) {

		String request = "key=?";
		String res = defaultValue;
		String[] arg = { key };

		// Only the value column is selected. If several rows share the key, moveToFirst takes the
		// first one returned.
		Cursor c = db.getBDD().query(Config.TABLE_NAME, new String[]{VALUE}, request, arg, null, null, null);
		// With no matching row, res keeps defaultValue; for example, an unknown key with default
		// "0" returns "0".
		if (c != null && c.moveToFirst())
		{
			res = c.getString(c.getColumnIndex(VALUE));
		}
		c.close();

		return res;
	}
	
	public void setPreference(PzDatabase db, String key, String value)
    {
    	ContentValues values = new ContentValues();
        values.put(KEY, key);
        values.put(VALUE, value);
        
        // The key's row is updated when there is one, so getPreference reads the last value set.
        if (db.getBDD().update(Config.TABLE_NAME, values, KEY + "=?", new String[] { key }) == 0)
        	insert(db, Config.TABLE_NAME, values);
    }
	
	public static final String TABLE_NAME = "CONFIG";

	public static final int TABLE_COUNT = 13;

	public static final String KEY = "key";
	
	/**
	 * Indexes of key and value in the CREATE order, counting _id as 0.
	 */
	public static final int NUM_KEY = 4;

	public static final String VALUE = "value";
	
	public static final int NUM_VALUE = 5;
	
	

}

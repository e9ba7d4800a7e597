package fr.cg64.nature64.data;

import android.content.ContentValues;
import android.content.Context;

import com.ralrilix.framework.data.PzDataModel;
import com.ralrilix.framework.data.PzWebService;
import com.ralrilix.framework.utils.PzLog;

import org.json.JSONObject;

/**
 * Data model for Splash table.
 */
public class Splash extends PzDataModel {

	// Table name
	public static final String TABLE_NAME = "SPLASH";

	// Table column names and column numbers
	public static final String DELAY = "delay";
	/**
	 * Column numbers follow the create query, whose only shared column is _id (0), and
	 * TABLE_COUNT must stay one more than the highest NUM_ value (here 4 + 1 = 5).
	 */
	public static final int NUM_DELAY = 1;

	public static final String START_DATE = "start_date";
	public static final int NUM_START_DATE = 2;

	public static final String END_DATE = "end_date";
	public static final int NUM_END_DATE = 3;

	public static final String IMAGE = "image";
	public static final int NUM_IMAGE = 4;

	// Total number of columns used for reading data from database
	public static final int TABLE_COUNT = 5;

	private static Splash instance = null;

	/**
	 * Default constructor.
	 * 
	 */
	private Splash() {
		super();
	}

	/**
	 * Return the single instance.
	 * 
	 * @return an instance of {@link Splash}
	 */
	public static Splash getInstance() {
		// Created on the first call; every later call returns the same object.
		if (instance == null) {
			instance = new Splash();
		}
		return instance;
	}

	@Override
	public void initializeQueries() {

		mTableName = TABLE_NAME;
		// The id is kept as TEXT because getDataToInsert stores the JSON "id" as a string.
		mCreateQuery = "CREATE TABLE " + TABLE_NAME + " (" +
		// ID
				"_id TEXT PRIMARY KEY," +
				// fields
				DELAY + " TEXT," + START_DATE + " DATETIME," + END_DATE + " DATETIME," + IMAGE + " TEXT)";
		mDropQuery = "DROP TABLE " + TABLE_NAME;
	}

	@Override
	public void initializeActions() {

		// Sync only adds or updates splash rows; it never deletes them or changes their status.
		isAddOrUpdateEnabled = true;
		isChangeStatusEnabled = false;
		isDeleteEnabled = false;
	}

	// ***************************************
	// ************** METHODS ****************
	// ***************************************

	@Override
	protected ContentValues getDataToInsert(JSONObject obj) {
		ContentValues values = null;

		try {
			values = new ContentValues();

			// Any missing key makes getString throw, so the whole row is dropped by returning null
			// rather than stored partly filled.
			values.put("_id", obj.getString("id"));
			values.put(DELAY, obj.getString(DELAY));
			values.put(START_DATE, obj.getString(START_DATE));
			values.put(END_DATE, obj.getString(END_DATE));
			values.put(IMAGE, obj.getString(IMAGE));
		} catch (Exception e) {
			values = null;
			PzLog.e("Error while inserting Splash: " + e.getMessage());
		}

		return values;
	}

	@Override
	public String getUrl(Context context, PzWebService.ActionType type, int pageNum) {
		// The same URL is returned for every action type and page, with no last-update filter.
		return PzWebService.DOMAIN_WS + "android/splashscreen.json";
	}
}

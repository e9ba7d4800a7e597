/*
 * Parses a webservice JSON body into a server date, a current version, paging counters and a
 * "data" payload kept either as an object or as an array. Both populate overloads run the same
 * field readers in the same order over one JSONObject; the string overload first parses the text.
 * When the text does not parse, the error is only logged and every field keeps its earlier value.
 * PzHTTPRequest reads getDataArray to decide whether rows go to the database.
 */
package com.ralrilix.framework.base.network;

import android.text.TextUtils;

import com.ralrilix.framework.utils.PzLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Webservice final response subclass. This class encapsulates
 * additional fields that should always come from our webservices.
 * 
 */
public class PzWebServiceResponse extends PzAbstractJSONResponse {

	//////////////////////////////////////////////////////////////////////////////
	// Constants 
	
	public static final int UNDEFINED = -1;
	
	public static final String KEY_DATE = "date";
	public static final String KEY_CURRENT_VERSION = "current_version";
	public static final String KEY_NB_RESULTS = "nb_results";
	public static final String KEY_TOTAL_NB_RESULTS = "total_nb_results";
	public static final String KEY_PAGE = "page";
	public static final String KEY_LAST_PAGE = "last_page";
	public static final String KEY_PAGE_SIZE = "page_size";
	public static final String KEY_DATA = "data";
	
	//////////////////////////////////////////////////////////////////////////////
	// Values

	private String mDate = null;
	/**
	 * UNDEFINED lasts only until a populate call, because optInt yields 0 for a missing or
	 * non-numeric key. After parsing, an absent "page" reads as 0, not -1, while "5" reads as 5.
	 */
	private Integer mNumberResults = UNDEFINED;
	private Integer mTotalNumberResults = UNDEFINED;
	private Integer mPage = UNDEFINED;
	private Integer mLastPage = UNDEFINED;
	private Integer mPageSize = UNDEFINED;
	private String mCurrentVersion = null;

	/**
	 * Each parse sets at most one of these two fields: the object when "data" is a JSON object,
	 * the array when it is a JSON array.
	 */
	private JSONObject mDataObject = null; // data may be an object or an array
	private JSONArray mDataArray = null;

	private String mJSONResponse = null;

	private JSONObject mJSONObject = null;

	
	//////////////////////////////////////////////////////////////////////////////
	// PUBLIC ROUTINES
	
	@Override
	public void populateFromJSONResponse(String jsonResponse) {
		// The raw text is stored before parsing, so toString returns it even when the JSON is
		// malformed.
		mJSONResponse = jsonResponse;

		try {
			// Create a JSON Object
			mJSONObject = new JSONObject(jsonResponse);
			
			// Populate fields
			getDateFromJSON(mJSONObject);
			getNumberResultFromJSON(mJSONObject);
			getTotalNumberResultFromJSON(mJSONObject);
			getCurrentPageFromJSON(mJSONObject);
			getLastPageFromJSON(mJSONObject);
			getPageSizeFromJSON(mJSONObject);
			getCurrentVersionFromJSON(mJSONObject);
			getDataFromJSON(mJSONObject);
			
		} catch (JSONException e) {
			PzLog.e("Error while parsing JSON response: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * This overload leaves mJSONResponse alone, so toString keeps the previous text, or null if
	 * the string overload was never called.
	 */
	@Override
	public void populateFromJSONResponse(JSONObject jsonObjectResponse) {
	
		mJSONObject = jsonObjectResponse;
		
		// Populate fields
		getDateFromJSON(mJSONObject);
		getNumberResultFromJSON(mJSONObject);
		getTotalNumberResultFromJSON(mJSONObject);
		getCurrentPageFromJSON(mJSONObject);
		getLastPageFromJSON(mJSONObject);
		getPageSizeFromJSON(mJSONObject);
		getCurrentVersionFromJSON(mJSONObject);
		getDataFromJSON(mJSONObject);
	}

	
	//////////////////////////////////////////////////////////////////////////////
	// GETTERS / SETTERS 
	
	private void getDateFromJSON(JSONObject json) {

		// Date
		String date = json.optString(KEY_DATE);
		// optString returns an empty string for a missing key, so a missing date and an empty date
		// both become null.
		if (TextUtils.isEmpty(date)) {
			mDate = null;
		} else {
			mDate = date;
		}

	}

	private void getCurrentVersionFromJSON(JSONObject json) {

		// Current version
		String currentVersion = json.optString(KEY_CURRENT_VERSION);
		if (TextUtils.isEmpty(currentVersion)) {
			mCurrentVersion = null;
		} else {
			mCurrentVersion = currentVersion;
		}

	}

	private void getNumberResultFromJSON(JSONObject json) {
		mNumberResults = json.optInt(KEY_NB_RESULTS);
	}

	private void getTotalNumberResultFromJSON(JSONObject json) {
		mTotalNumberResults = json.optInt(KEY_TOTAL_NB_RESULTS);
	}

	private void getCurrentPageFromJSON(JSONObject json) {
		mPage = json.optInt(KEY_PAGE);
	}

	private void getLastPageFromJSON(JSONObject json) {
		mLastPage = json.optInt(KEY_LAST_PAGE);
	}

	private void getPageSizeFromJSON(JSONObject json) {
		mPageSize = json.optInt(KEY_PAGE_SIZE);
	}

	private void getDataFromJSON(JSONObject json) {

		// getJSONObject throws when "data" is an array, and that failure falls through to the
		// array attempt. If "data" is missing or is neither type, only the first exception's
		// message is logged.
		try {
			mDataObject = json.getJSONObject(KEY_DATA);
		} catch (JSONException e) {
			try {
				mDataArray = json.getJSONArray(KEY_DATA);
			} catch (JSONException e2) {
				PzLog.e("Error while parsing JSON response: " + e.getMessage());
			}
		}
	}

	public String getServerDate() {
		return mDate;
	}

	public int getNumberResults() {
		return mNumberResults;
	}

	public int getTotalNumberResults() {
		return mTotalNumberResults;
	}

	public int getCurrentPage() {
		return mPage;
	}

	public int getLastPage() {
		return mLastPage;
	}

	public int getNumberPages() {
		return mPageSize;
	}

	public String getCurrentVersion() {
		return mCurrentVersion;
	}

	/**
	 * The whole parsed body. Its "data" array is the one getDataArray returns, so items appended
	 * there by the paginated request are in it too.
	 */
	public JSONObject getJSONObject() {
		return mJSONObject;
	}

	public JSONObject getDataObject() {
		return mDataObject;
	}

	@Override
	public JSONArray getDataArray() {
		return mDataArray;
	}

	@Override
	public String toString() {
		return mJSONResponse;
	}

	/**
	 * True only when "data" was a JSON array, which is the one case where doDatabaseOperation has
	 * rows to send to the service.
	 */
	public boolean hasMultipleData() {
		return (mDataArray != null);
	}

}

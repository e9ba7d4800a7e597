/*
 * Parses a server reply envelope into its page fields and its payload. Both populate methods read
 * every field from a JSONObject. The String variant first parses the text and keeps it for
 * toString; on a parse error it logs the error and leaves every field as it was. The payload under
 * "data" goes to getDataObject when it is an object and to getDataArray when it is an array, and
 * hasMultipleData tells which.
 */
package com.ralrilix.framework.data;

import android.text.TextUtils;

import com.ralrilix.framework.utils.PzLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * JSON response from server is like that: { "date": server date,
 * "nb_results": number results in this page, "total_nb_results", "page", "last_page",
 * "page_size", "current_version", "data": {...} or [...] }
 */
@Deprecated
public class PzWebServiceResponse extends PzBaseJSONResponse {

    // Tags
    public static final String KEY_DATE = "date";
    public static final String KEY_NB_RESULTS = "nb_results";
    public static final String KEY_TOTAL_NB_RESULTS = "total_nb_results";
    public static final String KEY_PAGE = "page";
    public static final String KEY_LAST_PAGE = "last_page";
    public static final String KEY_PAGE_SIZE = "page_size";
    public static final String KEY_CURRENT_VERSION = "current_version";
    public static final String KEY_DATA = "data";
    /**
     * Starting value of the int fields. Any populate call replaces it, with 0 for a missing key.
     */
    public static final int UNDEFINED = -1;

    private String mDate = null;
    private Integer mNumberResults = UNDEFINED;
    private Integer mTotalNumberResults = UNDEFINED;
    private Integer mPage = UNDEFINED;
    private Integer mLastPage = UNDEFINED;
    private Integer mPageSize = UNDEFINED;
    private String mCurrentVersion = null;
    private JSONObject mDataObject = null;
    private JSONArray mDataArray = null;

    /**
     * Set only by the String populate method, so toString returns null after populating from a
     * JSONObject.
     */
    private String mJSONResponse = null;
    private JSONObject mJSONObject = null;

    @Override
    public void populateFromJSONRespone(String jsonResponse) {
        this.mJSONResponse = jsonResponse;

        // If parsing fails here, none of the field readers below run.
        try {
            mJSONObject = new JSONObject(jsonResponse);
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

    @Override
    public void populateFromJSONRespone(JSONObject jsonObjectResponse) {
        this.mJSONObject = jsonObjectResponse;
        getDateFromJSON(mJSONObject);
        getNumberResultFromJSON(mJSONObject);
        getTotalNumberResultFromJSON(mJSONObject);
        getCurrentPageFromJSON(mJSONObject);
        getLastPageFromJSON(mJSONObject);
        getPageSizeFromJSON(mJSONObject);
        getCurrentVersionFromJSON(mJSONObject);
        getDataFromJSON(mJSONObject);

    }

    private void getDateFromJSON(JSONObject jsonObject) {

        String date = jsonObject.optString(KEY_DATE);
        // optString yields an empty string for a missing key, which is stored as null, so
        // getServerDate is null when the reply has no date.
        if (TextUtils.isEmpty(date)) {
            this.mDate = null;
        } else {
            mDate = date;
        }
    }

    private void getCurrentVersionFromJSON(JSONObject jsonObject) {
        String version = jsonObject.optString(KEY_CURRENT_VERSION);
        if (TextUtils.isEmpty(version)) {
            this.mCurrentVersion = null;
        } else {
            mCurrentVersion = version;
        }
    }

    private void getNumberResultFromJSON(JSONObject jsonObject) {
        // optInt yields 0 when the key is missing or its value can't be read as a number. For
        // example, a reply without "nb_results" makes getNumberResults return 0, not UNDEFINED.
        // The same holds for the other int readers below.
        mNumberResults = jsonObject.optInt(KEY_NB_RESULTS);
    }

    private void getTotalNumberResultFromJSON(JSONObject jsonObject) {
        mTotalNumberResults = jsonObject.optInt(KEY_TOTAL_NB_RESULTS);
    }

    private void getCurrentPageFromJSON(JSONObject jsonObject) {
        mPage = jsonObject.optInt(KEY_PAGE);
    }

    private void getLastPageFromJSON(JSONObject jsonObject) {
        mLastPage = jsonObject.optInt(KEY_LAST_PAGE);
    }

    private void getPageSizeFromJSON(JSONObject jsonObject) {
        mPageSize = jsonObject.optInt(KEY_PAGE_SIZE);
    }

    private void getDataFromJSON(JSONObject jsonObject) {
        // Tries an object first, then an array. If "data" is neither, both payload fields keep
        // their earlier values and the object attempt's error is logged.
        try {
            mDataObject = jsonObject.getJSONObject(KEY_DATA);
        } catch (JSONException e1) {
            try {
                mDataArray = jsonObject.getJSONArray(KEY_DATA);
            } catch (JSONException e2) {
                PzLog.e("Error while parsing JSON response: " + e1.getMessage());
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
        // Returns the "page_size" value.
        return mPageSize;
    }

    public String getCurrentVersion() {
        return mCurrentVersion;
    }

    public JSONObject getDataObject() {
        return mDataObject;
    }

    public JSONArray getDataArray() {
        return mDataArray;
    }

    @Override
    public String toString() {
        return this.mJSONResponse;
    }

    /**
     * True once any populate has stored an array from "data"; a later object payload does not
     * reset it.
     */
    public boolean hasMultipleData() {
        if (mDataArray != null) {
            return true;
        }
        return false;
    }

}

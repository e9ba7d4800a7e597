package com.ralrilix.framework.network;

import android.content.Context;

import com.ralrilix.framework.data.PzDataModel;
import com.ralrilix.framework.data.PzWebService;
import com.ralrilix.framework.data.PzWebServiceResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of a model's web-service answer: downloaded by loadJsonBody, parsed by loadJsonArray
 * (PzWebServiceResponse), then applied by PzWebService.handleJSONObject.
 */
public class PzNetworkJSON extends PzWebServiceResponse {

	private final PzDataModel mModel;
	private final PzWebService.ActionType mRequestType;
	private final String mUrl;
	private final int mPage;
	private int mLastPage;
	private String mBody;

	/**
	 * lastPage is -1 while the page count is unknown (first page)
	 */
	public PzNetworkJSON(PzDataModel model, PzWebService.ActionType type, String url, int page, int lastPage) {
		mModel = model;
		mRequestType = type;
		mUrl = url;
		mPage = page;
		mLastPage = lastPage;
	}

	/**
	 * Downloads the page; false when it could not be retrieved
	 */
	public boolean loadJsonBody(Context context) {
		mBody = PzJSON.getDistantJSON(mUrl, context);
		return mBody != null;
	}

	/**
	 * Parses the downloaded page and returns the page count ("last_page")
	 */
	public int loadJsonArray() {
		populateFromJSONRespone(mBody);
		return getLastPage();
	}

	public void setLastPage(int lastPage) {
		mLastPage = lastPage;
	}

	/**
	 * Also true when the server gives no page count
	 */
	public boolean isLastPage() {
		return mPage >= mLastPage;
	}

	public JSONArray getJsonArray() {
		return getDataArray();
	}

	public JSONObject getJsonObject() {
		return getDataObject();
	}

	public PzDataModel getModel() {
		return mModel;
	}

	public PzWebService.ActionType getRequestType() {
		return mRequestType;
	}

	public String getUrl() {
		return mUrl;
	}
}

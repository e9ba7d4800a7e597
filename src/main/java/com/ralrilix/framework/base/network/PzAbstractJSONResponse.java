package com.ralrilix.framework.base.network;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parser of a web-service JSON body, filled by a PzHTTPRequest.
 */
public abstract class PzAbstractJSONResponse {

	public abstract void populateFromJSONResponse(String jsonResponse);

	public abstract void populateFromJSONResponse(JSONObject jsonObjectResponse);

	/**
	 * The "data" items. The array is kept, not copied: the paginated request appends the items of
	 * the following pages to the first page's array.
	 */
	public abstract JSONArray getDataArray();
}

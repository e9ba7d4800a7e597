package com.ralrilix.framework.data;

import com.ralrilix.framework.base.network.PzAbstractJSONResponse;

import org.json.JSONObject;

/**
 * Older parent of the web-service response, whose hooks are spelt populateFromJSONRespone. It is a
 * PzAbstractJSONResponse: the current names call the old ones.
 */
@Deprecated
public abstract class PzBaseJSONResponse extends PzAbstractJSONResponse {

	public abstract void populateFromJSONRespone(String jsonResponse);

	public abstract void populateFromJSONRespone(JSONObject jsonObjectResponse);

	@Override
	public void populateFromJSONResponse(String jsonResponse) {
		populateFromJSONRespone(jsonResponse);
	}

	@Override
	public void populateFromJSONResponse(JSONObject jsonObjectResponse) {
		populateFromJSONRespone(jsonObjectResponse);
	}
}

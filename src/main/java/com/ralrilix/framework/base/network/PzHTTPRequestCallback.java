package com.ralrilix.framework.base.network;

/**
 * Outcome of a PzHTTPRequest, called on the UI thread.
 */
public interface PzHTTPRequestCallback {

	void onServerError(PzHTTPRequest request, int serverStatus, boolean hasTimeout);

	void onNetworkError(PzHTTPRequest request, boolean hasTimeout);

	void onSuccess(PzHTTPRequest request, PzAbstractJSONResponse response);

	void onCancel(PzHTTPRequest request);
}

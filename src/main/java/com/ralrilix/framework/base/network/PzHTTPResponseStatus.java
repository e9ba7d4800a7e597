package com.ralrilix.framework.base.network;

/**
 * Result of a request, handed from the background thread to onPostExecute.
 * Status: 1 OK, 2 network error, 3 server error, 4 cancelled; 0 until one of them is set.
 */
public class PzHTTPResponseStatus {

	private int mStatus;
	private int mServerStatus;
	private PzAbstractJSONResponse mResponse;

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int status) {
		mStatus = status;
	}

	public int getServerStatus() {
		return mServerStatus;
	}

	public void setServerStatus(int serverStatus) {
		mServerStatus = serverStatus;
	}

	public PzAbstractJSONResponse getResponse() {
		return mResponse;
	}

	public void setResponse(PzAbstractJSONResponse response) {
		mResponse = response;
	}
}

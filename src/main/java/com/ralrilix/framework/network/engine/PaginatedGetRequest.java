package com.ralrilix.framework.network.engine;

import android.content.Context;

import com.ralrilix.framework.base.PzModel;
import com.ralrilix.framework.base.network.PzAbstractJSONResponse;
import com.ralrilix.framework.base.network.PzHTTPGetPaginatedRequest;
import com.ralrilix.framework.base.network.PzWebServiceResponse;
import com.ralrilix.framework.utils.PzLog;

import org.json.JSONObject;

/**
 * A paginated GET (PzHTTPGetPaginatedRequest) that hands the JSON body, with the "data" items of
 * every page, to onDownloadSuccess on the UI thread. Run it with HTTPDownloader.execute.
 */
public class PaginatedGetRequest extends PzHTTPGetPaginatedRequest {

	/**
	 * @param url a URL that already has its query ("...json?noenc")
	 * @param model model and requestType (-1: none) for the database operation
	 * @param lang language of the answer, sent as the "lang" parameter
	 * @param allowGZip asks the server for a gzip answer
	 */
	public PaginatedGetRequest(Context context, String url, PzModel model, int requestType, String lang,
			boolean doDatabaseOperation, boolean allowGZip) {
		super(context, model, requestType, url + AND + "lang" + EQUAL + lang, doDatabaseOperation, null,
				new PzWebServiceResponse());
		if (allowGZip) {
			addHeader(HEADER_ACCEPT_ENCODING, ENCODING_GZIP);
		}
	}

	@Override
	protected void notifySuccess(PzAbstractJSONResponse response) {
		super.notifySuccess(response);
		JSONObject body = ((PzWebServiceResponse) response).getJSONObject();
		if (body == null) {
			PzLog.e("Paginated request: no JSON body from " + mUrl);
		} else {
			onDownloadSuccess(body);
		}
	}

	/**
	 * Called on the UI thread with the whole JSON body. Subclasses read "data", an object or an
	 * array.
	 */
	public void onDownloadSuccess(JSONObject response) {
		PzLog.d("Paginated request: downloaded " + mUrl);
	}
}

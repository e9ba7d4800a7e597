package com.ralrilix.framework.base.network;

import android.content.Context;
import android.os.AsyncTask;

import com.ralrilix.framework.base.PzModel;
import com.ralrilix.framework.utils.PzLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * This class is used to load data from the network and optionally insert it into the local database.
 * The pagination is done automatically based on the "page" query parameter.
 */
public class PzHTTPGetPaginatedRequest extends PzHTTPRequest {
	
	/**
	 * Parameter to pass to the query to retrieve a particular page of data.
	 */
	protected static final String PAGE = "&page=";
	
	/**
	 * Reference to the HTTP Client of the async callback
	 */
	protected DefaultHttpClient httpClient;
	
	/**
	 * Page that is currently loaded. First page is 1.
	 */
	protected int currentPage = 1;
	
	/**
	 * Total number of pages. Last page is equal to totalPage.
	 */
	protected int totalPage = -1;

	public PzHTTPGetPaginatedRequest(Context context, PzModel modelInstance, int modelOperation, String serviceAPIUrl, boolean doDatabaseOperation, PzHTTPRequestCallback callback, PzAbstractJSONResponse jsonResponseParser) {
		super(context, modelInstance, modelOperation, serviceAPIUrl, doDatabaseOperation, callback, jsonResponseParser);
	}

	public PzHTTPGetPaginatedRequest(Context context, String serviceAPIUrl, boolean doDatabaseOperation) {
		super(context, serviceAPIUrl, doDatabaseOperation);
	}

	/**
	 * Launches the request asynchronously
	 */
	@Override
	public void execute() {
		// This request receives the headers set in configureConnection. Each page's GET is built
		// in getJSONData and takes them from it.
		this.httpRequest = new HttpGet(this.mUrlWithParameters);
		PaginatedDownloadTask task = new PaginatedDownloadTask();
		// doInBackground runs off the UI thread, and onPostExecute runs on the UI thread.
		task.execute();
	}

	private class PaginatedDownloadTask extends AsyncTask<Void, Void, PzHTTPResponseStatus> {
		
		@Override
		protected PzHTTPResponseStatus doInBackground(Void... params) {

			// Configures the connection
			this.configureConnection();

			// Downloads the data from the server
			PzHTTPResponseStatus globalStatus = new PzHTTPResponseStatus();
			PzHTTPResponseStatus tempStatus = new PzHTTPResponseStatus();
			// The condition compares before incrementing. With currentPage 1 and totalPage 3,
			// pages 2 and 3 are fetched, then 3 < 3 ends the loop. A lastPage of -1 stops after
			// one page.
			do {
				// Gets the response from the server
				tempStatus = this.getJSONData(httpClient, mUrlWithParameters, currentPage);
				
				// Checks if in case of an error
				if(tempStatus.getServerStatus() >= 300) {
					PzLog.e("Paginated request: server error " + tempStatus.getServerStatus());
					globalStatus = tempStatus;
					httpClient.getConnectionManager().shutdown();
					return globalStatus;
				}
				
				// Copies the status
				globalStatus.setServerStatus(tempStatus.getServerStatus());
				globalStatus.setStatus(tempStatus.getStatus());
				
				// Checks if the downloaded page was populated correctly
				PzWebServiceResponse tempRes = (PzWebServiceResponse) tempStatus.getResponse();
				// A null response comes from a network error or a 2xx answer without a body, and
				// it ends the download with that page's status.
				if(tempRes == null) {
					globalStatus = tempStatus;
					httpClient.getConnectionManager().shutdown();
					return globalStatus;
				}
				
				// Copies the page and total page numbers
				currentPage = tempRes.getCurrentPage();
				totalPage = tempRes.getLastPage();
				
				// If we're in the first page, adds the whole JSON response (also when the pages so far
				// had no "data" array to add to)
				if(globalStatus.getResponse() == null || globalStatus.getResponse().getDataArray() == null) {
					globalStatus.setResponse(tempRes);
				} else {
					JSONArray currentPageData = tempRes.getDataArray();
					if(currentPageData == null || currentPageData.length() == 0) {
						// Nothing to do
					} else {
						for(int id=0; id < currentPageData.length(); id++) {
							try {
								// A malformed item is logged and skipped, and the rest of the page
								// is still appended.
								globalStatus.getResponse().getDataArray().put(currentPageData.getJSONObject(id));
							} catch (JSONException e) {
								PzLog.e("Paginated request: error while adding data from page "
										+ currentPage + ", id " + id);
							}
						}
					}
				}
				
				PzLog.e("Paginated request: download ok -> page " + currentPage + "/" + totalPage);
			} while(totalPage != -1 && currentPage++ < totalPage);
			
			// Logs the total number of items retrieved through all JSON pages ("data" may be an object)
			if(globalStatus.getResponse().getDataArray() != null) {
				PzLog.e("Total downloaded items : " + globalStatus.getResponse().getDataArray().length());
			}

			// Performs the appropriate database operation on the data using the DB data model
			if(mDoDatabaseOperation) {
				// This runs once on the background thread, after all pages are merged.
				doDatabaseOperation(globalStatus.getResponse());
			}
			httpClient.getConnectionManager().shutdown();

			// Returns the JSON response object
			return globalStatus;
		}

		@Override
		protected void onPostExecute(PzHTTPResponseStatus response) {

			// Launches the callbacks with the appropriate data
			switch(response.getStatus()) {
			case 1 : // OK
				notifySuccess(response.getResponse());
				break;
			case 2 : // Network error
				notifyNetworkError(false);
				break;
			case 3 : // Server error
				notifyServerError(response.getServerStatus(), false);
				break;
			case 4 : // Cancelled
				notifyCancelled();
				break;
			default:
				break;
			}

			// mStatus is assigned after the callbacks, so they still see the previous value.
			mStatus = response;
		}
		
		/**
		 * Configures the HttpClient and headers to execute the request
		 */
		protected void configureConnection() {
			
			// -1: undefined, 0: insert or update, 1: change status, 2: delete
			if(mRequestType != -1) {
				if(mRequestType == 0) {
					PzLog.d(mModel.getTableName() + " - insert or update");
				} else if(mRequestType == 1) {
					PzLog.d(mModel.getTableName() + " - change status");
				} else if(mRequestType == 2) {
					PzLog.d(mModel.getTableName() + " - delete");
				}
			}

			// Instantiates the HttpClient to perform the request
			httpClient = new DefaultHttpClient();
			
			// If we can use GZip compression, adds the needed header
			if(ALLOW_GZIP) { 
				httpRequest.addHeader(HEADER_ACCEPT_ENCODING, ENCODING_GZIP);
			}
			
			// Defines the timeout values
			HttpParams httpParams = new BasicHttpParams();
			// The connect timeout is 3 s and the socket read timeout is 5 s.
			HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
			HttpConnectionParams.setStaleCheckingEnabled(httpParams, STALE_CHECKING);
			httpClient.setParams(httpParams);
			
			// Sets the request headers
			configureHeaders(httpRequest);
		}
		
		/**
		 * Downloads the JSON data from the specified url
		 * @param httpClient HttpClient object to use to get the data
		 * @param url Server online URL from which to retrieve the data
		 * @param pageNumber Number of the page to retrieve
		 * @return PzHTTPResponseStatus Object containing the response and server status
		 */
		protected PzHTTPResponseStatus getJSONData(DefaultHttpClient httpClient, String url, int pageNumber) {
			
			PzHTTPResponseStatus status = new PzHTTPResponseStatus();
			try {
				// Opens the HTTP connection and retrieves the response
				HttpUriRequest httpRequest = new HttpGet(url + PAGE + pageNumber);
				httpRequest.setHeaders(PzHTTPGetPaginatedRequest.this.httpRequest.getAllHeaders());
				HttpResponse response = httpClient.execute(httpRequest);
		        
		        // Retrieves the status of the operation
				int responseStatusCode = response.getStatusLine().getStatusCode();
				status.setServerStatus(responseStatusCode);
				// Any status of 300 or above is a server error with no response object.
				if(responseStatusCode >= 300) {
					status.setStatus(3);
					status.setResponse(null);
				} else {
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						// Opens the response stream
						InputStream instream = entity.getContent();

						// If the stream is compressed, decompresses the answer
						Header contentEncoding = response.getFirstHeader("Content-Encoding");
						// The body is only decompressed when the server declares gzip encoding.
						if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase(ENCODING_GZIP)) {
							instream = new GZIPInputStream(instream);
							PzLog.d("Response in GZip format");
						} else {
							PzLog.d("Response in uncompressed format");
						}

						// Reads the result from the response and creates a string
						String jsonFile = PzHTTPRequest.convertStreamToString(instream);
						instream.close();
						PzLog.d("Response: " + jsonFile.length() + " characters: " + jsonFile);
						
						// Creates the JSONObject response and populates it from the web server response
						PzWebServiceResponse res = new PzWebServiceResponse();
						res.populateFromJSONResponse(jsonFile);
						
						// Populates the status with the response object
						status.setResponse(res);
						status.setStatus(1);
					}
				}
			} catch (ClientProtocolException e1) {
				// Protocol and I/O failures both map to status 2, the network error.
				status.setStatus(2);
				status.setResponse(null);
				PzLog.e("Error while retrieving data - ClientProtocolException:" + e1.getMessage());
			} catch (IOException e2) {
				status.setStatus(2);
				status.setResponse(null);
				PzLog.e("Error while retrieving data - IOException:" + e2.getMessage());
			}
			return status;
		}
	}
}

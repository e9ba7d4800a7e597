package com.ralrilix.framework.base.network;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import com.ralrilix.framework.base.DatabaseService;
import com.ralrilix.framework.base.PzModel;
import com.ralrilix.framework.utils.PzAndroidSystem;
import com.ralrilix.framework.utils.PzLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;

/**
 * PzHTTPRequest is an abstract class encapsulating the HTTP Request mechanism
 * through HTTPClient
 * 
 * 
 */
public abstract class PzHTTPRequest {

	// Constants ------------------

	// Timeout (in ms) we specify for each http request
	protected static final int TIMEOUT = 3000;
	// Timeout (in ms) to retrieve data from socket
	protected static final int SO_TIMEOUT = 5000;
	// Set the specified checking policy. Defaults to false.
	protected static final boolean STALE_CHECKING = false;

	// Character encoding
	protected static final String UTF8 = "UTF-8";

	// Allow Encoding GZip?
	protected static boolean ALLOW_GZIP = false;

	// Signals that no encoding should take place on server's side.
	protected static final String NOENC = "?noenc";

	// Constants
	protected static final String EQUAL = "=";
	protected static final String AND = "&";
	protected static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
	protected static final String ENCODING_GZIP = "gzip";

	// Values -------------------------
	// Request to execute, set by subclasses
	protected HttpRequestBase httpRequest;

	// Url
	protected String mUrl;
	/**
	 * Matches mUrl until the first addParameter. After that it is rebuilt from mUrl and every
	 * parameter, e.g. "/x" with {a=1} becomes "/x?noenc&a=1".
	 */
	protected String mUrlWithParameters;

	// Response encoding
	protected String mEncoding = UTF8;

	// Callback
	protected PzHTTPRequestCallback mCallback;
	protected PzAbstractJSONResponse mJSONResponse;

	// Database values
	protected int mRequestType;
	protected PzModel mModel;

	// Response status
	protected PzHTTPResponseStatus mStatus;

	// Headers and Parameters
	protected Map<String, String> mParameters = new HashMap<>();
	protected Map<String, String> mHeaders = new HashMap<>();

	// Context
	protected Context mContext;

	// Internal values
	protected int mAction;

	// Flag to indicate if a database operation should take place
	protected boolean mDoDatabaseOperation = false;

	/**
	 * Allow response to be in GZip format or not
	 * 
	 * @param allowGZip
	 */
	public static void allowGZip(boolean allowGZip) {
		// This is static, so the switch applies to every request whose headers are configured
		// afterwards, including requests created earlier.
		ALLOW_GZIP = allowGZip;
	}

	/**
	 * Sets the callback to be executed when an asynchronous operation occurs
	 * 
	 * @param callback
	 */
	public void setCallback(PzHTTPRequestCallback callback) {
		mCallback = callback;
	}

	/**
	 * Sets the abstract response
	 * 
	 * @param response
	 */
	public void setResponse(PzAbstractJSONResponse response) {
		mJSONResponse = response;
	}

	/**
	 * Sets the model and request type of this request. Is used to create and
	 * insert / update or delete the data into the SQLite database.
	 * 
	 * If the request type is not set, IllegalStateException will thrown.
	 * 
	 * @param requestType
	 */
	public void setModel(PzModel model, int requestType) {
		mModel = model;
		mRequestType = requestType;
	}

	/**
	 * Returns the model used in this request. Can be null
	 * 
	 * @return
	 */
	public PzModel getModel() {
		return mModel;
	}

	/**
	 * Creates an HTTP Request
	 * 
	 * @param context
	 * @param url
	 */
	public PzHTTPRequest(Context context, String url,
			boolean doDatabaseOperation) {
		mUrl = url;
		mUrlWithParameters = url;
		mContext = context;
		mDoDatabaseOperation = doDatabaseOperation;
		// -1 marks the request type as unset. doDatabaseOperation rejects it, and doInBackground
		// skips the type log for it.
		mRequestType = -1;
	}

	/**
	 * Creates an emcompassed request that will perform a database operation
	 * based on all parameters provided
	 * 
	 * @param context
	 * @param model
	 * @param url
	 * @param requestType
	 */
	public PzHTTPRequest(Context context, PzModel model, int requestType,
			String url, boolean doDatabaseOperation,
			PzHTTPRequestCallback callback, PzAbstractJSONResponse response) {

		// Delegating first sets mRequestType to -1, which the assignment below then replaces.
		this(context, url, doDatabaseOperation);
		mCallback = callback;
		mJSONResponse = response;
		mModel = model;
		mRequestType = requestType;
	}

	// //////////////////////////////////////////////////////////////////////////////
	// TO BE IMPLEMENTED BY SUBCLASSES

	/**
	 * Executes the request
	 */
	public abstract void execute();

	// //////////////////////////////////////////////////////////////////////////////

	/**
	 * Simple routine that takes an url and a map of parameters and returns a
	 * formatted url with all parameters in GET format. Each key and value is
	 * percent-encoded.
	 * 
	 * @param url
	 * @param parameters
	 * @return
	 */
	protected String createUrlWithParameters(String url,
			Map<String, String> parameters) {

		// A null map returns url unchanged. Any non-null map, even an empty one, adds NOENC: {}
		// gives "/x?noenc", and {a=1,b=2} gives "/x?noenc&a=1&b=2" in HashMap order, not insertion
		// order. A null value is appended as the text "null"; any other key and value are
		// percent-encoded, so a space, "&" or "=" in a value stays in that value.
		if (parameters != null) {

			StringBuilder newUrl = new StringBuilder();
			newUrl.append(url);

			// Start with a question mark
			newUrl.append(NOENC);

			// Append optional parameters
			if (parameters != null) {
				for (String key : parameters.keySet()) {
					newUrl.append(AND);
					newUrl.append(Uri.encode(key));
					newUrl.append(EQUAL);
					newUrl.append(Uri.encode(parameters.get(key)));
				}
			}

			url = newUrl.toString();
		}

		return url;
	}

	/**
	 * Adds a header. Maybe overwritten by some request if needed
	 * 
	 * @param key
	 * @param value
	 */
	public void addHeader(String key, String value) {
		if (mHeaders != null) {
			mHeaders.put(key, value);
		}
	}

	/**
	 * Configure default headers and optionally gzip allowance. Lastly, add any
	 * additionaly header set by developer.
	 * 
	 * @param httpRequest
	 */
	protected void configureHeaders(HttpRequestBase httpRequest) {

		// This runs on the background thread on every execution and appends rather than replaces,
		// so running one HttpRequestBase twice sends these headers twice.
		httpRequest.addHeader("pz-version",
				PzAndroidSystem.getApplicationVersion(mContext));
		httpRequest.addHeader("pz-lang", PzAndroidSystem.getLocale().toString());
		httpRequest.addHeader("pz-udid",
				PzAndroidSystem.getAndroidUdidGenerated(mContext));

		// Add gzip header if allowed
		if (ALLOW_GZIP) {
			httpRequest.addHeader(HEADER_ACCEPT_ENCODING, ENCODING_GZIP);
		}

		// Add the additional headers
		if (mHeaders.size() > 0) {
			// Developer headers come after the defaults. A key with the same name as a default is
			// sent alongside it, not in its place.
			for (String key : mHeaders.keySet()) {
				httpRequest.addHeader(key, mHeaders.get(key));
			}
		}

	}

	/**
	 * Adds a parameter to this GET request.
	 * 
	 * @param key
	 * @param dataValue
	 */
	public void addParameter(String key, String dataValue) {

		if (mParameters != null) {
			mParameters.put(key, dataValue);

			// Forces re-creation of URL with parameters
			mUrlWithParameters = createUrlWithParameters(mUrl, mParameters);
		}
	}

	/**
	 * Sets encoding
	 * 
	 * @param encoding
	 */
	public void setEncoding(String encoding) {
		mEncoding = encoding;
	}

	/**
	 * Get response encoding
	 * 
	 * @return
	 */
	public String getEncoding() {
		return mEncoding;
	}

	/**
	 * Get headers
	 * 
	 * @return
	 */
	public Map<String, String> getHeaders() {
		return mHeaders;
	}

	/**
	 * Get parameters
	 * 
	 * @return
	 */
	public Map<String, String> getParameters() {
		return mParameters;
	}

	/**
	 * Get URL
	 * 
	 * @return
	 */
	public String getUrl() {
		return mUrl;
	}

	/**
	 * Get the URL with parameters
	 * 
	 * @return
	 */
	public String getUrlWithParameters() {
		return mUrlWithParameters;
	}

	/**
	 * Get action
	 * 
	 * @return
	 */
	public int getAction() {
		return mAction;
	}

	/**
	 * Convert an InputStream to String
	 * 
	 * @param is
	 * @return
	 */
	protected static String convertStreamToString(InputStream is) throws IOException {

		// Decodes with the platform default charset; mEncoding is not consulted here.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));

		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// Every line, including the last, gets "\n", so CRLF endings become LF and a
				// non-empty body always ends with a newline.
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			// A body cut short is the caller's network error, not a shorter answer
			throw e;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}

		return sb.toString();
	}

	/**
	 * Fetch data asynchronously
	 * 
	 * @param httpRequest
	 */
	protected void fetchData(HttpRequestBase httpRequest) {

		// Execute the asynchronous task
		new DownloadTask().execute();
	}

	// //////////////////////////////////////////////////////////////////////////////
	// CALLBACK

	/**
	 * Notifies the server error.
	 * 
	 */
	protected void notifyServerError(int serverStatus, boolean hasTimeout) {
		// When reached through DownloadTask this runs from onPostExecute, on the UI thread. A null
		// callback drops the outcome without notice.
		if (mCallback != null) {
			mCallback.onServerError(this, serverStatus, hasTimeout);
		}
	}

	/**
	 * Inform that a network error occured.
	 */
	protected void notifyNetworkError(boolean hasTimeout) {

		if (mCallback != null) {
			mCallback.onNetworkError(this, hasTimeout);
		}
	}

	/**
	 * Inform that the request succeeded
	 */
	protected void notifySuccess(PzAbstractJSONResponse response) {

		if (mCallback != null) {
			mCallback.onSuccess(this, response);
		}
	}

	/**
	 * Inform that this HTTPRequest has been stopped
	 */
	protected void notifyCancelled() {
		if (mCallback != null) {
			mCallback.onCancel(this);
		}
	}

	// //////////////////////////////////////////////////////////////////////////////

	// //////////////////////////////////////////////////////////////////////////////
	// DATABASE OPERATION

	/**
	 * Fetches data encoded as JSON and inserts / updates them in SQLite database
	 */
	public void doDatabaseOperation(PzAbstractJSONResponse response) {

		if (mModel == null) {
			throw new IllegalStateException(
					"A PzModel should be set in PzHTTPRequest.setModel() prior to executing");
		}

		// Only -1 and values above 2 are rejected here. The values 0, 1 and 2 are the types logged
		// in doInBackground.
		if (mRequestType == -1 || mRequestType > 2) {
			throw new IllegalStateException("Illegal PzHTTPRequest RequestType.");
		}

		// Retrieve data from the response object we got back
		JSONArray data = response.getDataArray();
		// PzWebServiceResponse sets the array only when "data" is a JSON array: without one there
		// is no row to store
		if (data == null) {
			return;
		}

		// Insert or update data in SQLite in a background service
		Intent i = new Intent(mContext, DatabaseService.class);

		// Pass messenger to attach messages
		i.putExtra(DatabaseService.EXTRA_MESSENGER, new Messenger(
				handler));

		// Add data parameters
		i.putExtra(DatabaseService.EXTRA_MODEL_NAME,
				mModel.getTableName());
		i.putExtra(DatabaseService.EXTRA_REQUEST_TYPE, mRequestType);
		i.putExtra(DatabaseService.EXTRA_DATA, data.toString());

		// Run service to insert or update data
		mContext.startService(i);
	}

	// //////////////////////////////////////////////////////////////////////////////

	private class DownloadTask extends
			AsyncTask<Void, Void, PzHTTPResponseStatus> {

		/**
		 * This reads the httpRequest field, not the fetchData argument, so subclasses must assign
		 * the field before fetching.
		 */
		@Override
		protected PzHTTPResponseStatus doInBackground(Void... params) {

			// Request types: 0 insert or update, 1 change status, 2 delete
			if (mRequestType != -1) {
				if (mRequestType == 0) {
					PzLog
							.d(mModel.getTableName()
									+ " - insert or update");
				} else if (mRequestType == 1) {
					PzLog.d(mModel.getTableName() + " - change status");
				} else if (mRequestType == 2) {
					PzLog.d(mModel.getTableName() + " - delete");
				}
			}

			// Create an internal response status object
			PzHTTPResponseStatus status = new PzHTTPResponseStatus();

			// Create a new DefaultHttpClient, shut down once the request is done
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpParams httpParams = new BasicHttpParams();

				// Defined timeout
				HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
				// The connection attempt fails after 3 s. Each socket read waits at most 5 s of
				// silence, which does not bound the total download time.
				HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
				HttpConnectionParams.setStaleCheckingEnabled(httpParams,
						STALE_CHECKING);
				httpClient.setParams(httpParams);

				// Configure headers
				configureHeaders(httpRequest);

				// Execute the request
				HttpResponse response = httpClient.execute(httpRequest);
				// Any code from 300 up, including redirects that reach this point, is treated as a
				// server error and the body is not read.
				int responseStatusCode = response.getStatusLine()
						.getStatusCode();

				// Set server status in response status object
				status.setServerStatus(responseStatusCode);

				// Server error, something went wrong
				if (responseStatusCode >= 300) {

					// 3: server error
					status.setStatus(3);
					status.setResponse(null);

				} else {
					// Response went OK so let's work with this and get the
					// returned JSON file
					HttpEntity entity = response.getEntity();

					// With no entity the status stays as constructed, so neither onSuccess nor the
					// database operation is reached from this branch.
					if (entity != null) {
						InputStream instream = entity.getContent();

						// Check for gzip
						Header contentEncoding = response
								.getFirstHeader("Content-Encoding");

						// The body is decompressed only when the server declares gzip, regardless
						// of ALLOW_GZIP.
						if (contentEncoding != null
								&& contentEncoding.getValue()
										.equalsIgnoreCase(ENCODING_GZIP)) {
							instream = new GZIPInputStream(instream);
							PzLog.d("Response in GZip format");
						} else {
							PzLog.d("Response in uncompressed format");
						}

						// Convert instream to string and parse data from JSON
						String jsonFile = convertStreamToString(instream);
						instream.close(); // halt the open steam

						PzLog.d("Response: " + jsonFile.length()
								+ " characters: " + jsonFile);

						// Parsing fills the instance given to setResponse, so onSuccess receives
						// that same object.
						mJSONResponse.populateFromJSONResponse(jsonFile);
						status.setResponse(mJSONResponse);
						// 1: successful
						status.setStatus(1);

						// Do database operation?
						if (mDoDatabaseOperation) {
							// This runs on the background thread before onPostExecute, so the
							// service may start before onSuccess fires.
							PzHTTPRequest.this
									.doDatabaseOperation(mJSONResponse);
						}
					}
				}
			} catch (ClientProtocolException e1) {
				// 2: network error
				status.setStatus(2);
				status.setResponse(null);
				PzLog
						.e("Error while retrieving data - ClientProtocolException:"
								+ e1.getMessage());
			} catch (IOException e2) {
				// Socket and connect timeouts are IOException subclasses, so they arrive here and
				// are reported as status 2.
				status.setStatus(2);
				status.setResponse(null);
				PzLog.e("Error while retrieving data - IOException:"
						+ e2.getMessage());
			} finally {
				httpClient.getConnectionManager().shutdown();
			}

			return status;
		}

		/**
		 * mStatus is assigned only after the callback returns, so a callback that reads it sees
		 * the previous run's status.
		 */
		@Override
		protected void onPostExecute(PzHTTPResponseStatus response) {

			// 1: successful, 2: network error, 3: server error, 4: cancelled
			switch (response.getStatus()) {
			case 1:
				notifySuccess(response.getResponse());
				break;
			case 2:
				// hasTimeout is passed as false for every outcome, including timeouts.
				notifyNetworkError(false);
				break;
			case 3:
				notifyServerError(response.getServerStatus(), false);
				break;
			case 4:
				notifyCancelled();
				break;
			}

			// Set the response status in class
			mStatus = response;
		}
	}

	// //////////////////////////////////////////////////////////////////////////////
	/**
	 * Handler updated from calls to the database service.
	 * 
	 */
	private Handler handler = new Handler() {
		// The no-argument Handler constructor binds to the Looper of the thread constructing this
		// request, so construction must happen on a thread that has one.
		@Override
		public void handleMessage(Message msg) {
			// what 0 reports a data error and 1 a completed insert; other values are ignored.
			switch (msg.what) {
			case 0:
				PzLog.e("Data error");
				break;
			case 1:
				PzLog.e("Data inserted");
				break;
			}
			super.handleMessage(msg);
		}
	};
	// //////////////////////////////////////////////////////////////////////////////

}

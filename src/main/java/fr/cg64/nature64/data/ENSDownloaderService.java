package fr.cg64.nature64.data;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.ralrilix.framework.data.PzDataModel;
import com.ralrilix.framework.data.PzWebService;
import com.ralrilix.framework.network.PzNetwork;
import com.ralrilix.framework.network.PzNetworkJSON;
import com.ralrilix.framework.utils.PzDate;
import com.ralrilix.framework.utils.PzLog;
import com.ralrilix.framework.utils.PzString;

import fr.cg64.nature64.Nature64Application;
import fr.cg64.nature64.utils.UrlProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.HashSet;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Service downloading the data and the medias of an ENS and broadcasting the
 * progress of the download
 */
public class ENSDownloaderService extends IntentService {
	// download actions
	public static final String ACTION_REFRESH = "fr.cg64.nature64.action.REFRESH";

	// download state actions
	public static final String ACTION_DOWNLOAD_STARTED = "fr.cg64.nature64.action.DOWNLOAD_STARTED";
	public static final String ACTION_MEDIA_DOWNLOADED = "fr.cg64.nature64.action.MEDIA_DOWNLOADED";
	public static final String ACTION_DOWNLOAD_FINISHED = "fr.cg64.nature64.action.DOWNLOAD_FINISHED";
	public static final String ACTION_ERROR = "fr.cg64.nature64.action.ERROR";

	// extra fields passed by the intent bundle
	public static final String EXTRA_ENS_ID = "extra_ens_id";
	public static final String EXTRA_MEDIA_NUMBER = "extra_media_number";
	public static final String EXTRA_ENS_DISTANCE = "extra_ens_distance";

	// Global results of the download
	public static final int MEDIA_DOWNLOADED = 1;
	public static final int ERROR = 0;

	public static final int START_PROCESS = 2;
	public static final int DATA_INSERTED = 3;
	public static final int DOWNLOAD_COMPLETED = 4;

	// Download modes (Fresh or partial update)
	public static final int DOWNLOAD_MODE_FIRST_DOWNLOAD = 0;
	public static final int DOWNLOAD_MODE_UPDATE = 1;

	/**
	 * Set storing the urls of the medias to download
	 */
	public static HashSet<String> mMediaURLs = null;

	/**
	 * Database handle
	 */
	private SQLiteDatabase mDatabase = null;

	/**
	 * Flag to know if a download is already in process
	 */
	private static boolean mIsDownloading = false;

	private DefaultHttpClient client = null;
	private HttpGet getMethod = null;
	private boolean result = false;

	private int mEnsID;

	private File appFolder;

	public ENSDownloaderService() {
		super("Downloader");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appFolder = getApplicationContext().getExternalFilesDir(null);

		// A set to store the urls of the medias to download without duplicates
		mMediaURLs = new HashSet<String>();

		// Init of the HTTP client and persist to re-use it
		client = new DefaultHttpClient();
		final HttpParams httpParameters = new BasicHttpParams();

		// Timeouts in milliseconds: 5 s to connect, 10 s between received packets.
		int timeoutConnection = 5000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		client.setParams(httpParameters);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		client.getConnectionManager().shutdown();
	}

	public static void addToMediaList(String url) {
		if (mIsDownloading && !PzString.isEmptyOrNullOrStringNull(url)) {
			mMediaURLs.add(url);
			PzLog.d("Media to download: " + url);
		}
	}

	@Override
	public void onHandleIntent(Intent intent) {
		// Must be set before parsing starts, otherwise addToMediaList drops every media URL.
		mIsDownloading = true;
		mMediaURLs.clear();
		Bundle extras = intent.getExtras();
		// Defaults to 0 when the extra is missing.
		mEnsID = extras.getInt(EXTRA_ENS_ID);

		if (!PzNetwork.isOnline(getApplicationContext())) {
			Intent transmissionIntent = new Intent(ACTION_ERROR);
			transmissionIntent.putExtra(EXTRA_ENS_ID, mEnsID);
			LocalBroadcastManager.getInstance(getApplicationContext())
					.sendBroadcast(transmissionIntent);
			return;
		}

		if (mDatabase == null) {
			mDatabase = Nature64Application.db.getBDD();
		}

		// Checks if needed to retrieve the new data from the server
		mDatabase.beginTransaction();

		String lastUpdate = QueryManager.getInstance().getENSLastDownload(
				mEnsID);
		// Without a previous download the default date is used, so the whole ENS is requested.
		if (lastUpdate == null) {
			lastUpdate = PzWebService.DEFAULT_UPDATE_DATE;
		}

		try {
			// ENS
			checkForUpdates(ENS.getInstance(),
					PzWebService.ActionType.ADD_OR_UPDATE, "id", ""
							+ mEnsID, lastUpdate);
			// POI
			checkForUpdates(POI.getInstance(),
					PzWebService.ActionType.ADD_OR_UPDATE, "ens_id", ""
							+ mEnsID, lastUpdate);
			// ENS
			checkForUpdates(ENS.getInstance(),
					PzWebService.ActionType.DELETE, "id", "" + mEnsID,
					lastUpdate);
			// POI
			checkForUpdates(POI.getInstance(),
					PzWebService.ActionType.DELETE, "ens_id", "" + mEnsID,
					lastUpdate);

			// Fixed total sent with every progress broadcast, e.g. the 3rd MEDIA_DOWNLOADED out of
			// 12.
			final int mediaNbr = mMediaURLs.size();

			Intent transmissionIntent = new Intent(ACTION_DOWNLOAD_STARTED);
			transmissionIntent.putExtra(EXTRA_ENS_ID, mEnsID);
			transmissionIntent.putExtra(EXTRA_MEDIA_NUMBER, mediaNbr);
			LocalBroadcastManager.getInstance(getApplicationContext())
					.sendBroadcast(transmissionIntent);

			// Downloads the medias
			for (String url : mMediaURLs) {
				if (!PzString.isEmptyOrNullOrStringNull(url)) {
					if (downloadImage(url)) {
						transmissionIntent = new Intent(ACTION_MEDIA_DOWNLOADED);
						transmissionIntent.putExtra(EXTRA_ENS_ID, mEnsID);
						transmissionIntent.putExtra(EXTRA_MEDIA_NUMBER, mediaNbr);
						LocalBroadcastManager.getInstance(getApplicationContext())
								.sendBroadcast(transmissionIntent);
					}
					else {
						transmissionIntent = new Intent(ACTION_ERROR);
						transmissionIntent.putExtra(EXTRA_ENS_ID, mEnsID);
						transmissionIntent.putExtra(EXTRA_MEDIA_NUMBER, mediaNbr);
						LocalBroadcastManager.getInstance(getApplicationContext())
								.sendBroadcast(transmissionIntent);
						PzLog.e("ENSDownloaderService: error while downloading media for ENS "
								+ mEnsID + " -> aborting");
						
						// The finally block still runs after this return; its inTransaction check
						// keeps the transaction from being ended twice. No DOWNLOAD_FINISHED is
						// sent on this path.
						mDatabase.endTransaction();
						mIsDownloading = false;
						return;
					}
				}
			}

			// gestion de la mise à jour des données SPECIALES de l'app
			QueryManager.getInstance().setDownloaded(mEnsID, PzDate.getNowString("yyyy-MM-dd HH:mm:ss"));

			mDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			PzLog.e("Error while inserting ENS -> rolling back");
			Intent transmissionIntent = new Intent(ACTION_ERROR);
			transmissionIntent.putExtra(EXTRA_ENS_ID, mEnsID);
			LocalBroadcastManager.getInstance(getApplicationContext())
					.sendBroadcast(transmissionIntent);
			mIsDownloading = false;
			return;
		} finally {
			if (mDatabase.inTransaction()) {
				mDatabase.endTransaction();
			}
		}

		Intent transmissionIntent = new Intent(ACTION_DOWNLOAD_FINISHED);
		transmissionIntent.putExtra(EXTRA_ENS_ID, mEnsID);
		// The distance is passed through unchanged from the incoming intent.
		transmissionIntent.putExtra(EXTRA_ENS_DISTANCE, extras.getString(EXTRA_ENS_DISTANCE));
		LocalBroadcastManager.getInstance(getApplicationContext())
				.sendBroadcast(transmissionIntent);

		mIsDownloading = false;
	}

	/**
	 * Reuses one HttpGet for every media. Makes one retry after deleting any partial file; returns
	 * true only if one of the two attempts completes.
	 */
	private boolean downloadImage(String url) {
		PzLog.d("Downloading file: " + url);
		if (getMethod == null) {
			getMethod = new HttpGet(url);
		} else {
			getMethod.setURI(URI.create(url));
		}

		result = false;
		try {
			download(getMethod, url);
			result = true;
		} catch (IOException e2) {
			PzLog.e("Error in file download: " + e2.getMessage()
					+ " --> Retrying");
			try {
				// removes the partially written file before retrying
				File output = new File(appFolder,
						UrlProvider.getStorageNameFromURL(url));
				if (output.exists()) {
					output.delete();
				}

				download(getMethod, url);
				result = true;
			} catch (IOException e3) {
				PzLog.e("Error in file download: " + e3.getMessage());
			}
		}

		return result;
	}

	/**
	 * Downloads the content of the requested {@link HttpGet} into the app
	 * folder, unless a non-empty file already exists for this URL.
	 * 
	 * @param getMethod
	 *            the HTTP method to request.
	 * @param url
	 *            the URL of the media.
	 * @throws IOException
	 */
	private void download(HttpGet getMethod, String url) throws IOException {
		File output = new File(appFolder,
				UrlProvider.getStorageNameFromURL(url));

		// An empty file counts as a failed earlier download. A non-empty file is kept, so a rerun
		// fetches only the missing media.
		if (output.exists() && output.length() == 0) {
			output.delete();
		}

		if (!output.exists()) {

			// The file is created before the request; if the request fails it stays empty, and the
			// check above removes it on the next attempt.
			FileOutputStream fos = new FileOutputStream(output.getPath());

			// Obtain response
			ResponseHandler<byte[]> responseHandler = new ByteArrayResponseHandler();

			try {
				// The whole file is stored in byte array
				byte[] body = client.execute(getMethod, responseHandler);

				// The byte array is piped via the file output stream
				fos.write(body);
			} finally {
				fos.close();
			}

			PzLog.d("File downloaded: " + url);
		} else {
			PzLog.d("File already exists: " + url);
		}
	}

	/**
	 * Launches a query to retrieve the first page of data and known how many
	 * pages there are to download and then loops on the next pages
	 * 
	 * @param model
	 * @param type
	 * @param fieldName
	 * @param fieldValue
	 * @param oldUpdateDate
	 * @throws IOException
	 *             when a page cannot be loaded, so the ENS is not stamped as downloaded.
	 */
	public void checkForUpdates(PzDataModel model, PzWebService.ActionType type,
			String fieldName, String fieldValue, String oldUpdateDate) throws IOException {

		Context c = getApplicationContext();

		// Let's launch a query to retrieve the first page of data and known how
		// many pages there are to download
		// Then loops on the next pages
		PzNetworkJSON json = new PzNetworkJSON(model, type,
				model.getUrl(c, type, 1, fieldName, fieldValue, oldUpdateDate), 1, -1);
		PzLog.e("DL: " + model.getUrl(c, type, 1, fieldName, fieldValue, oldUpdateDate));

		if (json.loadJsonBody(c)) {
			// now that we have the json string, let's parse it to know if there
			// are other pages to consume
			int nbMaxPages = json.loadJsonArray();
			json.setLastPage(nbMaxPages);

			PzWebService.handleJSONObject(Nature64Application.db, json);

			// Now let's loop on the next pages
			int i = 2;
			// With 3 pages, pages 2 and 3 are fetched here; a failed page ends the download.
			while (i <= nbMaxPages) {
				json = new PzNetworkJSON(model, type,
						model.getUrl(c, type, i, fieldName,
								fieldValue, oldUpdateDate),
						i, nbMaxPages);

				if (json.loadJsonBody(c)) {
					json.loadJsonArray();
					PzWebService.handleJSONObject(Nature64Application.db, json);
				} else {
					throw new IOException("Page " + i + " not loaded");
				}

				i++;
			}
		} else {
			throw new IOException("Page 1 not loaded");
		}
	}
}

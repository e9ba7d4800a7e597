/*
 * Fetches a JSON body synchronously with a new Apache HTTP client per call. The request is tagged
 * with the application version, the locale and a generated device id, and the client's connections
 * are released whatever the outcome.
 */
package com.ralrilix.framework.network;

import android.content.Context;

import com.ralrilix.framework.utils.PzAndroidSystem;
import com.ralrilix.framework.utils.PzLog;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class PzJSON {

	/**
	 * Blocking GET, with the framework headers, to call off the UI thread. Returns the body, or
	 * null on a network error, an HTTP status from 300 up or an empty answer.
	 */
	public static String getDistantJSON(String url, Context context) {
		DefaultHttpClient client = new DefaultHttpClient();
		// Waits at most 5 seconds to connect and 10 seconds between reads. Exceeding either throws
		// an IOException, so the method returns null.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 5000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
		HttpGet get = new HttpGet(url);
		get.addHeader("pz-version", PzAndroidSystem.getApplicationVersion(context));
		get.addHeader("pz-lang", PzAndroidSystem.getLocale().toString());
		get.addHeader("pz-udid", PzAndroidSystem.getAndroidUdidGenerated(context));
		try {
			HttpResponse response = client.execute(get);
			int status = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			if (status >= 300 || entity == null) {
				PzLog.e("PzJSON: server answered " + status + " for " + url);
				return null;
			}
			// UTF-8 is used only when the entity declares no charset.
			return EntityUtils.toString(entity, "UTF-8");
		} catch (IOException e) {
			PzLog.e("PzJSON: error while retrieving " + url + ": " + e.getMessage());
			return null;
		} finally {
			// This runs after the return value is built, so the body is fully read before the
			// connections close.
			client.getConnectionManager().shutdown();
		}
	}
}

package com.ralrilix.framework.base.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;

import com.ralrilix.framework.base.PzDatabase;
import com.ralrilix.framework.base.PzDatabaseTest.TagDatabase;
import com.ralrilix.framework.base.PzDatabaseTest.Tags;
import com.ralrilix.framework.utils.PzLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import fr.cg64.nature64.Host;
import fr.cg64.nature64.HostRunner;

@RunWith(HostRunner.class)
@Config(application = Application.class)
public class PzHTTPRequestTest {

	/** A plain GET, as a caller writes a request of its own */
	static class GetRequest extends PzHTTPRequest {
		GetRequest(Context context, String url, PzHTTPRequestCallback callback) {
			super(context, null, -1, url, false, callback, new PzWebServiceResponse());
		}

		@Override
		public void execute() {
			httpRequest = new HttpGet(mUrlWithParameters);
			fetchData(httpRequest);
		}
	}

	/** Writes down each outcome */
	static class Outcomes implements PzHTTPRequestCallback {
		final List<String> seen = new ArrayList<String>();
		PzAbstractJSONResponse response;

		public void onServerError(PzHTTPRequest request, int serverStatus, boolean hasTimeout) {
			seen.add("server error " + serverStatus);
		}

		public void onNetworkError(PzHTTPRequest request, boolean hasTimeout) {
			seen.add("network error");
		}

		public void onSuccess(PzHTTPRequest request, PzAbstractJSONResponse response) {
			seen.add("success");
			this.response = response;
		}

		public void onCancel(PzHTTPRequest request) {
			seen.add("cancel");
		}
	}

	private Application app;
	private String ws;

	@Before
	public void boot() {
		Host.boot();
		app = RuntimeEnvironment.getApplication();
		ws = System.getProperty("nature64.ws.domain") + "/ws/fr/android/";
		PzLog.LOG_ERROR_ENABLED = true;
	}

	@Test
	public void aPagedGetMergesThePagesAndStoresTheRows() {
		PzDatabase.initWithLocale(app, "fr");
		TagDatabase database = new TagDatabase(false);
		database.create(app);
		database.open();

		// tag.json: five rows on pages of three
		Outcomes outcomes = new Outcomes();
		new PzHTTPGetPaginatedRequest(app, new Tags(), 0, ws + "tag.json?noenc", true, outcomes,
				new PzWebServiceResponse()).execute();
		Host.settle();

		assertEquals("[success]", outcomes.seen.toString());
		assertEquals(5, outcomes.response.getDataArray().length());
		assertEquals(2, ((PzWebServiceResponse) outcomes.response).getLastPage());
		Cursor rows = database.getBDD().rawQuery("SELECT group_concat(_id || ':' || name) FROM tag", null);
		rows.moveToFirst();
		assertEquals("MON:Montagne,LIT:Littoral,HUM:Zones humides,FOR:Forêts,COT:Coteaux", rows.getString(0));
		rows.close();
		// DatabaseService's answer through the Messenger
		assertTrue(ShadowLog.getLogsForTag(PzLog.APPLICATION_NAME).stream().anyMatch(log -> log.msg.equals("Data inserted")));
	}

	@Test
	public void serverAndNetworkErrorsReachTheirCallbacks() {
		Outcomes outcomes = new Outcomes();
		PzHTTPGetPaginatedRequest paged = new PzHTTPGetPaginatedRequest(app, ws + "nothing.json?noenc", false);
		paged.setCallback(outcomes);
		paged.execute();
		paged = new PzHTTPGetPaginatedRequest(app, "http://127.0.0.1:1/ws/fr/android/tag.json?noenc", false);
		paged.setCallback(outcomes);
		paged.execute();
		new GetRequest(app, ws + "nothing.json?noenc", outcomes).execute();
		new GetRequest(app, "http://127.0.0.1:1/ws/fr/android/tag.json?noenc", outcomes).execute();
		Host.settle();
		assertEquals("[server error 404, network error, server error 404, network error]", outcomes.seen.toString());
	}
}

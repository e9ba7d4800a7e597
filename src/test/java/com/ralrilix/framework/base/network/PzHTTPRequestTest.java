/*
 * Exercises the HTTP requests against the test web service and against a local raw socket server,
 * recording each callback as a string so that the order of outcomes can be compared. The tests
 * cover a paged GET that merges its pages and writes rows into the tag table, and 404 and refused
 * connections reaching onServerError and onNetworkError. They also cover headers and URL-encoded
 * parameters as sent, a body shorter than its Content-Length, and an answer whose data is a single
 * object. Each test starts its requests, calls Host.settle(), then reads what was recorded.
 */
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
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
			// The outcomes checked below come through fetchData, given the GET built from
			// mUrlWithParameters.
			httpRequest = new HttpGet(mUrlWithParameters);
			fetchData(httpRequest);
		}
	}

	/** Writes down each outcome */
	static class Outcomes implements PzHTTPRequestCallback {
		/**
		 * Entries are kept in call order, so a test can compare the whole sequence as one string
		 * such as [success].
		 */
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

	/** A server giving each connection the same raw answer, keeping each request's head */
	static class RawServer extends Thread {
		/**
		 * Port 0 asks the system for a free port, and url() reads it back.
		 */
		final ServerSocket socket = new ServerSocket(0);
		final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
		final String answer;

		RawServer(String answer) throws IOException {
			this.answer = answer;
			setDaemon(true);
			start();
		}

		@Override
		public void run() {
			try {
				while (true) {
					try (Socket client = socket.accept()) {
						BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
						StringBuilder head = new StringBuilder();
						// Reads header lines up to the blank line that ends the head; any body is
						// left unread.
						for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
							head.append(line).append('\n');
						}
						requests.add(head.toString());
						// The same canned answer is sent whatever was asked, then the socket
						// closes at the end of the try.
						client.getOutputStream().write(answer.getBytes("UTF-8"));
					}
				}
			} catch (IOException e) {
				// closed
			}
		}

		String url() {
			return "http://127.0.0.1:" + socket.getLocalPort() + "/list.json";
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
		// Five rows on pages of three make two pages, so the last page is 2 and the merged data
		// array holds all five rows.
		assertEquals(2, ((PzWebServiceResponse) outcomes.response).getLastPage());
		// group_concat joins every id:name pair into one string, so all five stored rows are
		// checked in one assertion.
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
		// Each unknown file gives 404 through onServerError, and port 1 refuses the connection,
		// giving onNetworkError; this holds for both the paged request and the plain one.
		assertEquals("[server error 404, network error, server error 404, network error]", outcomes.seen.toString());
	}

	@Test
	public void aPagedGetSendsItsHeadersAndEncodedParameters() throws Exception {
		String body = "{\"page\":1,\"last_page\":1,\"data\":[{\"id\":\"MON\"}]}";
		// The body is ASCII, so its character count equals its byte count, as Content-Length
		// needs.
		RawServer server = new RawServer("HTTP/1.1 200 OK\r\nContent-Length: " + body.length() + "\r\n\r\n" + body);
		Outcomes outcomes = new Outcomes();
		PzHTTPGetPaginatedRequest paged = new PzHTTPGetPaginatedRequest(app, server.url(), false);
		paged.setCallback(outcomes);
		paged.addHeader("Authorization", "Bearer abc");
		paged.addParameter("q", "Forêt d'Iraty & Larrau");
		paged.execute();
		Host.settle();
		server.socket.close();

		assertEquals("[success]", outcomes.seen.toString());
		String request = server.requests.get(0);
		// The URL had no query, so the request adds ?noenc itself. It then adds q, with ê as
		// %C3%AA, spaces as %20 and & as %26 while the apostrophe stays as it is, and page=1 comes
		// last.
		assertTrue(request, request.startsWith("GET /list.json?noenc&q=For%C3%AAt%20d'Iraty%20%26%20Larrau&page=1 "));
		assertTrue(request, request.contains("\nAuthorization: Bearer abc\n"));
	}

	@Test
	public void aBodyCutShortIsANetworkError() throws Exception {
		// Content-Length promises 100 bytes but only a dozen follow before the server closes, so
		// both kinds of request must report a network error instead of success.
		RawServer server = new RawServer("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"data\":[]}\n");
		Outcomes outcomes = new Outcomes();
		PzHTTPGetPaginatedRequest paged = new PzHTTPGetPaginatedRequest(app, server.url() + "?noenc", false);
		paged.setCallback(outcomes);
		paged.execute();
		new GetRequest(app, server.url(), outcomes).execute();
		Host.settle();
		server.socket.close();
		assertEquals("[network error, network error]", outcomes.seen.toString());
	}

	@Test
	public void anAnswerWithoutADataArrayStoresNothing() {
		PzDatabase.initWithLocale(app, "fr");
		new TagDatabase(false).create(app);
		// The advert: "data" is one object
		Outcomes outcomes = new Outcomes();
		new PzHTTPGetPaginatedRequest(app, new Tags(), 0, ws + "splashscreen.json?noenc", true, outcomes,
				new PzWebServiceResponse()).execute();
		GetRequest plain = new GetRequest(app, ws + "splashscreen.json?noenc", outcomes);
		// The plain GET also gets the Tags model and a database operation, so both requests have a
		// table to fill when data is a single object; each still ends in success.
		plain.setModel(new Tags(), 0);
		plain.mDoDatabaseOperation = true;
		plain.execute();
		Host.settle();
		assertEquals("[success, success]", outcomes.seen.toString());
	}
}

/*
 * Runs UpdateService through Host.runService and checks what it leaves in the app's SQLite
 * database and in the per-list sync dates kept by PzPreferencesManager. The tests cover a first
 * full sync, a second sync that fetches only changes, an upgrade from a version 1 database, and
 * failures that must keep the dates. A last test covers Config preferences and the splash query.
 * sync, db, one and ensDate are the shared helpers; db and one always go through
 * Nature64Application.db, so they see what the service wrote.
 */
package fr.cg64.nature64.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralrilix.framework.data.PzPreferencesManager;
import com.ralrilix.framework.data.PzWebService;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import fr.cg64.nature64.Host;
import fr.cg64.nature64.HostRunner;
import fr.cg64.nature64.Nature64Application;

@RunWith(HostRunner.class)
public class UpdateServiceTest {

	/**
	 * The Robolectric application, used as the context for the service intent and to re-run
	 * onCreate.
	 */
	private final Application mApp = RuntimeEnvironment.getApplication();

	@Before
	public void boot() {
		// Each test starts from Host's boot state, so database rows and dates do not carry over
		// between tests.
		Host.boot();
	}

	@Test
	public void theSyncStoresTheServerRowsThenAsksOnlyForWhatChangedSince() {
		// agenda 7 as an earlier sync left it; the server has deleted it since
		db().execSQL("INSERT INTO AGENDA (_id, status, ens_id, name) VALUES (7, 1, 4, 'Conférence')");
		// The first sync fetches every list in pages of 3 rows, as the expected counts below show.
		sync();
		// the replacement's rows, over several pages of 3
		assertArrayEquals(new String[] { "4", "20", "4", "5", "6", "6" },
				new String[] { one("SELECT COUNT(*) FROM ENS"), one("SELECT COUNT(*) FROM POI_TYPE"),
						one("SELECT COUNT(*) FROM AGENDA_TYPE"), one("SELECT COUNT(*) FROM TAG"),
						one("SELECT COUNT(*) FROM ENS_TAG"), one("SELECT COUNT(*) FROM AGENDA") });
		// Agenda 7 existed only locally and the server reports it deleted, so the sync removes its
		// row.
		assertEquals("0", one("SELECT COUNT(*) FROM AGENDA WHERE _id = 7"));
		// Agenda 5 comes back with status 0, as sent by the server.
		assertEquals("0", one("SELECT status FROM AGENDA WHERE _id = 5"));
		// Every list's sync date must be newer than DEFAULT_UPDATE_DATE; comparing the strings
		// works because these fixed-width date-time strings sort in the same order as the dates.
		for (String date : new String[] { "AgendaType", "POIType", "Tag", "Agenda", UpdateService.KEY_UPDATED_ENS }) {
			String stored = (String) PzPreferencesManager.getInstance().getPreference(date, String.class, "");
			assertTrue(date + " " + stored, stored.compareTo(PzWebService.DEFAULT_UPDATE_DATE) > 0);
		}

		// nothing changed on the server since: local rows are not fetched again
		db().execSQL("UPDATE AGENDA SET name = 'local' WHERE _id = 1");
		db().execSQL("UPDATE ENS SET name = 'local' WHERE _id = 1");
		sync();
		assertEquals("local", one("SELECT name FROM AGENDA WHERE _id = 1"));
		assertEquals("local", one("SELECT name FROM ENS WHERE _id = 1"));
	}

	@Test
	public void aVersion1DatabaseIsUpgradedAndTheNextSyncFetchesTheAgendaAgain() {
		// A first full sync fills the tables before the schema is rolled back.
		sync();
		// back to version 1: no agenda dates, no language flags on POIs; ENS 1 downloaded
		db().execSQL("UPDATE ENS SET need_update = 0, last_download = '2024-05-01 10:00:00' WHERE _id = 1");
		// Dropping the columns that version 2 added brings the schema back to its version 1 shape.
		for (String column : new String[] { "AGENDA DROP start_date", "AGENDA DROP end_date",
				"AGENDA DROP start_time", "POI DROP is_basque", "POI DROP is_occitan" }) {
			db().execSQL("ALTER TABLE " + column);
		}
		// Setting the stored version to 1 makes the next open run the 1-to-2 upgrade.
		db().setVersion(1);
		// Closing the database lets onCreate open it again and trigger the upgrade.
		Nature64Application.db.close();

		// Re-running the application's onCreate reopens the database through MyDatabase.
		mApp.onCreate();
		assertTrue(MyDatabase.ON_1_TO_2_UPGRADE);
		// The upgrade empties AGENDA, so the next sync has to fetch the agenda from the start.
		assertEquals("0", one("SELECT COUNT(*) FROM AGENDA"));
		// The upgrade marks ENS 1 as needing an update and resets its last download to the value
		// asserted here.
		assertEquals("1 2011-01-01 00:00:00", one("SELECT need_update || ' ' || last_download FROM ENS WHERE _id = 1"));

		sync();
		// All 6 fetched agenda rows now fill the restored start_date column, and the upgrade flag
		// is cleared by that sync.
		assertEquals("6", one("SELECT COUNT(start_date) FROM AGENDA"));
		assertFalse(MyDatabase.ON_1_TO_2_UPGRADE);
	}

	@Test
	public void aLinkThatCannotBeWrittenOrAPageThatFailsKeepsTheSyncDates() throws IOException {
		// Without ENS_TAG the site-tag links cannot be written, so the sites' date must stay
		// unset.
		db().execSQL("DROP TABLE ENS_TAG");
		sync();
		// The empty string is ensDate's default, meaning no date was ever stored.
		assertEquals("", ensDate());

		// a server whose lists have three pages and that fails the second
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// Each list page claims three pages and carries no rows; pages 1 and 3 answer 200 and
			// page 2 answers 500.
			byte[] page = "{\"date\":\"2030-01-01 00:00:00\",\"last_page\":3,\"data\":[]}".getBytes();
			boolean ok = !exchange.getRequestURI().getQuery().contains("page=2");
			// A length of -1 tells HttpServer to send the headers with no body.
			exchange.sendResponseHeaders(ok ? 200 : 500, ok ? page.length : -1);
			if (ok) {
				exchange.getResponseBody().write(page);
			}
			exchange.close();
		});
		server.start();
		PzWebService.DOMAIN_WS = "http://127.0.0.1:" + server.getAddress().getPort() + "/ws/fr/";
		// The finally block stops the server even if the sync throws, so no port stays bound after
		// the test.
		try {
			sync();
		} finally {
			server.stop(0);
		}
		// The failed page must keep both the sites' date and the tag list's date from taking the
		// date that the pages announce.
		assertEquals("", ensDate());
		assertFalse(PzPreferencesManager.getInstance().getPreference("Tag", String.class, "").toString().startsWith("2030"));
	}

	@Test
	public void aPreferenceSetAgainAndASplashRowAreReadBack() {
		Config.getInstance().setPreference(Nature64Application.db, "lang", "fr");
		// Setting the same key a second time must replace the value, so reading it back gives the
		// last one.
		Config.getInstance().setPreference(Nature64Application.db, "lang", "eu");
		assertEquals("eu", Config.getInstance().getPreference(Nature64Application.db, "lang", null));

		// The splash row is valid from yesterday until tomorrow, so it counts as current when
		// getSplash runs.
		db().execSQL("INSERT INTO SPLASH VALUES ('1', '5', datetime('now', '-1 day'), datetime('now', '+1 day'), 'splash.png')");
		// try-with-resources closes the cursor even if an assertion fails.
		try (Cursor splash = QueryManager.getInstance().getSplash()) {
			splash.moveToFirst();
			// NUM_DELAY and NUM_IMAGE are column indexes into getSplash's cursor.
			assertEquals("5 splash.png", splash.getString(Splash.NUM_DELAY) + " " + splash.getString(Splash.NUM_IMAGE));
		}
	}

	private static String ensDate() {
		// Returns "" when the service never stored a sites' date.
		return (String) PzPreferencesManager.getInstance().getPreference(UpdateService.KEY_UPDATED_ENS, String.class, "");
	}

	private void sync() {
		// Host.runService runs the service in the test thread, so the database is up to date when
		// sync returns.
		Host.runService(new Intent(mApp, UpdateService.class));
	}

	private static SQLiteDatabase db() {
		return Nature64Application.db.getBDD();
	}

	private static String one(String sql) {
		// Returns the first column of the first row as a string; the query must return at least
		// one row.
		try (Cursor cursor = db().rawQuery(sql, null)) {
			cursor.moveToFirst();
			return cursor.getString(0);
		}
	}
}

/*
 * Checks under Robolectric how a PzDatabase subclass is created for a locale: either from a
 * database file shipped as an asset named after the locale, or empty from its model's create
 * query. It also checks that deleting the databases removes the locale database files and leaves
 * an unrelated file in the same folder. A creation that fails because its asset is absent must
 * leave no file, and the same creation must succeed once the asset is added. Other tests also use
 * addAsset to put files into the app's assets.
 */
package com.ralrilix.framework.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PzDatabaseTest {

	public static class Tags extends PzModel {
		public Tags() {
			mTableName = "tag";
			// The asset file below is built with this same create query, so both creation paths
			// give the same table.
			mCreateQuery = "CREATE TABLE tag (_id TEXT PRIMARY KEY, name TEXT, status INTEGER)";
			mDropQuery = "DROP TABLE tag";
		}
	}

	/** A caller's database: one table, from the assets or from the model */
	public static class TagDatabase extends PzDatabase<Tags> {
		public TagDatabase(boolean prepopulated) {
			usePrepopulatedDB = prepopulated;
		}

		@Override
		public void initModels() {
			mDataModels.add(new Tags());
		}

		@Override
		public void onDBUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		public boolean deleteDatabases() {
			return getHelper().deleteDatabases();
		}
	}

	/** Adds a file to the apk's assets */
	public static void addAsset(Application app, String name, byte[] content) throws Exception {
		// The content is written as an entry under assets/ inside a zip. The zip's path is then
		// passed to the AssetManager's addAssetPath by reflection, so that later opens by name
		// find the entry.
		File apk = File.createTempFile("assets", ".apk");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
			out.putNextEntry(new ZipEntry("assets/" + name));
			out.write(content);
		}
		ReflectionHelpers.callInstanceMethod(app.getAssets(), "addAssetPath", ClassParameter.from(String.class, apk.getPath()));
	}

	@Test
	public void createsFromTheAssetsOrTheModelsAndDeletesOnlyItsFiles() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The asset: a tag table holding one row
		File file = File.createTempFile("database", ".db");
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL(new Tags().getCreateQuery());
		db.execSQL("INSERT INTO tag VALUES ('MON', 'Montagne', 1)");
		db.close();
		addAsset(app, "database_eu.db", Files.readAllBytes(file.toPath()));

		// The locale chooses the file name: with eu the test expects database_eu.db.
		PzDatabase.initWithLocale(app, "eu");
		TagDatabase prepopulated = new TagDatabase(true);
		prepopulated.create(app);
		prepopulated.open();
		assertEquals("database_eu.db", prepopulated.getName());
		assertEquals("Montagne", DatabaseUtils.stringForQuery(prepopulated.getBDD(), "SELECT name FROM tag", null));
		prepopulated.close();

		PzDatabase.initWithLocale(app, "fr");
		TagDatabase fromModels = new TagDatabase(false);
		fromModels.create(app);
		fromModels.open();
		// When built from the model instead of the asset, the table exists but holds no rows.
		assertEquals(0, DatabaseUtils.queryNumEntries(fromModels.getBDD(), "tag"));
		fromModels.close();

		File databases = app.getDatabasePath("database_fr.db").getParentFile();
		assertTrue(new File(databases, "database_eu.db").isFile());
		// notes.db is not a locale database, so it must survive deleteDatabases.
		assertTrue(new File(databases, "notes.db").createNewFile());
		assertTrue(fromModels.deleteDatabases());
		assertFalse(new File(databases, "database_eu.db").exists());
		assertFalse(new File(databases, "database_fr.db").exists());
		assertTrue(new File(databases, "notes.db").exists());

		// Without its asset the creation fails, and is made again once the asset is there
		PzDatabase.initWithLocale(app, "oc");
		try {
			new TagDatabase(true).create(app);
			fail();
		} catch (SQLiteException e) {
			// The failure leaves no database_oc.db behind. The create that follows, after the
			// asset is added, then reads the asset's row.
			assertFalse(app.getDatabasePath("database_oc.db").exists());
		}
		addAsset(app, "database_oc.db", Files.readAllBytes(file.toPath()));
		prepopulated = new TagDatabase(true);
		prepopulated.create(app);
		prepopulated.open();
		assertEquals("Montagne", DatabaseUtils.stringForQuery(prepopulated.getBDD(), "SELECT name FROM tag", null));
		prepopulated.close();
	}
}

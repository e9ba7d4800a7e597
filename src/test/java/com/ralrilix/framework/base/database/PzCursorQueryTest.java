/*
 * Checks that PzCursorFilter and PzCursorSort produce selection and order strings that SQLite
 * accepts and that pick and order the rows as expected, using an in-memory poi table of five rows.
 */
package com.ralrilix.framework.base.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PzCursorQueryTest {

	/**
	 * Passes the filter and sort strings as the query's selection and order by, with no arguments.
	 * The names are joined with commas, giving an empty string when no row matches.
	 */
	private static String names(SQLiteDatabase db, PzCursorFilter filter, PzCursorSort sort) {
		Cursor cursor = db.query("poi", new String[] { "name" }, filter.generateString(), null, null, null,
				sort.generateString());
		StringBuilder names = new StringBuilder();
		while (cursor.moveToNext()) {
			names.append(names.length() == 0 ? "" : ",").append(cursor.getString(0));
		}
		cursor.close();
		return names.toString();
	}

	@Test
	public void filterAndSortSelectRowsInOrder() {
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE poi (_id INTEGER PRIMARY KEY, name TEXT, type TEXT, ens_id INTEGER)");
		db.execSQL("INSERT INTO poi VALUES (1, 'Lac', 'EAU', 1), (2, 'Pic d''Anie', 'GEO', 1),"
				+ " (3, 'Dune', 'GEO', 2), (4, 'abri', 'ABR', 1), (5, 'Col', 'GEO', 1)");

		// Integer equality, a quoted list with an apostrophe, then a case-insensitive sort
		PzCursorFilter filter = new PzCursorFilter("ens_id", 1,
				"name", new ArrayList<String>(Arrays.asList("Pic d'Anie", "abri", "Col")));
		// The plain ascending sort is case sensitive, so the lower-case abri comes last; the
		// case-insensitive sort puts it first.
		assertEquals("Col,Pic d'Anie,abri", names(db, filter, new PzCursorSort("name", PzCursorSort.ASC)));
		assertEquals("abri,Col,Pic d'Anie", names(db, filter, new PzCursorSort("name", PzCursorSort.ASC_CASE_INSENSITIVE)));

		// An integer list, a quoted single value, two sort keys in the order given, then a page
		filter = new PzCursorFilter("_id", new ArrayList<Integer>(Arrays.asList(2, 3, 5)), "type", "GEO");
		PzCursorSort sort = new PzCursorSort("ens_id", PzCursorSort.DESC, "name", PzCursorSort.ASC);
		// Rows 2, 3 and 5 are GEO. Sorting ens_id descending puts Dune (2) first, then Col before
		// Pic d'Anie by name, and a limit of 1 at offset 1 keeps Col.
		assertEquals("Dune,Col,Pic d'Anie", names(db, filter, sort));
		assertEquals("Col", names(db, filter, sort.addLimitAndOffset(1, 1)));
	}
}

/*
 * Loads two pages of the test web service through PzNetworkJSON and checks what it reports. A list
 * page must give its paging counts and its rows, and the advert page must give a single object
 * with no array. The advert page is then passed to PzWebService.handleJSONObject with a model
 * whose handleObject only records the table name and id, showing that the single object reaches
 * handleObject.
 */
package com.ralrilix.framework.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.ralrilix.framework.data.PzDataModel;
import com.ralrilix.framework.data.PzDatabase;
import com.ralrilix.framework.data.PzWebService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import fr.cg64.nature64.HostRunner;

@RunWith(HostRunner.class)
public class PzNetworkJSONTest {

	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void aListPageGivesItsPagingAndItsRows() {
		// 20 POI types by pages of 3
		PzNetworkJSON page = new PzNetworkJSON(null, PzWebService.ActionType.ADD_OR_UPDATE,
				PzWebService.DOMAIN_WS + "android/poitype.json?noenc&page=2", 2, -1);
		assertTrue(page.loadJsonBody(mContext));
		// Twenty types at three per page make seven pages, the count loadJsonArray returns, so
		// page 2 of 7 is not the last.
		assertEquals(7, page.loadJsonArray());
		page.setLastPage(7);
		assertEquals(2, page.getCurrentPage());
		assertEquals(3, page.getNumberResults());
		assertEquals(20, page.getTotalNumberResults());
		assertEquals(3, page.getJsonArray().length());
		assertFalse(page.isLastPage());
		// Only the shape of the server date is checked, since its value changes from one call to
		// the next.
		assertTrue(page.getServerDate().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void theAdvertPageGivesOneObject() {
		PzNetworkJSON page = new PzNetworkJSON(null, null, PzWebService.DOMAIN_WS + "android/splashscreen.json?noenc", 1, -1);
		assertTrue(page.loadJsonBody(mContext));
		// A single object counts as one page, which is therefore also the last page.
		assertEquals(1, page.loadJsonArray());
		assertFalse(page.hasMultipleData());
		assertNull(page.getJsonArray());
		assertEquals("2", page.getJsonObject().optString("id"));
		assertTrue(page.isLastPage());

		// Handled as a page of one object
		final List<String> handled = new ArrayList<String>();
		PzDataModel model = new PzDataModel() {
			public void initializeQueries() {
				mTableName = "advert";
			}

			public void initializeActions() {
			}

			protected ContentValues getDataToInsert(JSONObject json) {
				return null;
			}

			public String getUrl(Context context, PzWebService.ActionType actionType, int page) {
				return null;
			}

			@Override
			public void handleObject(PzWebService.ActionType actionType, PzDatabase db, JSONObject json, String tableName) {
				handled.add(tableName + " " + json.optString("id"));
			}
		};
		// A new PzNetworkJSON, given the model, reloads the same URL taken from the first one.
		page = new PzNetworkJSON(model, PzWebService.ActionType.ADD_OR_UPDATE, page.getUrl(), 1, -1);
		assertTrue(page.loadJsonBody(mContext));
		page.loadJsonArray();
		PzWebService.handleJSONObject(null, page);
		assertEquals("[advert 2]", handled.toString());
	}
}

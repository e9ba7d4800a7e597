/*
 * Checks that a Google form stays on offer until it is answered: running fetches googleform.json
 * the way the main screen does and parses it with FormPaginatedGetRequest. storeAnsweredForm
 * records the form's id, and after that canBeShown must be false. Because running builds new
 * GoogleForm objects on every call, the answered state has to come from storage reached through
 * the context, not from the form object.
 */
package fr.cg64.nature64.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralrilix.framework.data.PzWebService;
import com.ralrilix.framework.network.PzJSON;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import fr.cg64.nature64.HostRunner;
import fr.cg64.nature64.network.FormPaginatedGetRequest;

@RunWith(HostRunner.class)
public class GoogleFormTest {

	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void aFormIsOfferedUntilItIsAnswered() throws JSONException {
		List<GoogleForm> forms = running();
		assertEquals(1, forms.size());
		assertTrue(forms.get(0).canBeShown(mContext));

		// what either answer of the main screen's dialog does
		GoogleForm.storeAnsweredForm(mContext, forms.get(0).getId());
		// A fresh fetch and parse, so a false result here can only come from the stored answer.
		assertFalse(running().get(0).canBeShown(mContext));
	}

	/** The forms running today, as the main screen reads them */
	private List<GoogleForm> running() throws JSONException {
		// Takes the whole first page that the server returns for the noenc form list and parses it
		// as JSON.
		JSONObject page = new JSONObject(PzJSON.getDistantJSON(PzWebService.DOMAIN_WS + "android/googleform.json?noenc", mContext));
		return new FormPaginatedGetRequest(mContext).processResponse(page);
	}
}

/*
 * Launches the form activity with and without the extra_url extra and reads the URL its WebView
 * last loaded: the given survey page, or nothing. The page address is built from the
 * nature64.ws.domain system property.
 */
package fr.cg64.nature64.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import fr.cg64.nature64.Host;
import fr.cg64.nature64.HostRunner;
import fr.cg64.nature64.R;
import fr.cg64.nature64.ui.activities.FormActivity;

@RunWith(HostRunner.class)
public class FormTest {

	@Test
	public void formShowsThePageItIsGivenAndNothingWithout() {
		Host.boot();
		String survey = System.getProperty("nature64.ws.domain") + "/files/pages/enquete.html";
		FormActivity form = Host.launch(FormActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FormActivity.class).putExtra("extra_url", survey));
		assertEquals(survey, shadowOf((WebView) form.findViewById(R.id.webview)).getLastLoadedUrl());
		// Without the extra nothing is loaded, so the shadow reports null.
		form = Host.launch(FormActivity.class, new Intent(RuntimeEnvironment.getApplication(), FormActivity.class));
		assertNull(shadowOf((WebView) form.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}

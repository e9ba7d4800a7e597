/*
 * Shows a web page, whose address comes from the EXTRA_URL intent extra, in a WebView without a
 * title bar.
 */
package fr.cg64.nature64.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import fr.cg64.nature64.R;

public class FormActivity extends Activity {

	public static final String EXTRA_URL = "extra_url";
	private WebView webview;
	private String url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_form);

		webview = (WebView) findViewById(R.id.webview);

		// Get extras
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			url = extras.getString(EXTRA_URL);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here reloads the page each time the activity returns to the foreground. Nothing
		// loads when no address was passed.
		configureWebview();
	}

	private void configureWebview() {
		if (url != null) {
			webview.loadUrl(url);

		}
	}

}

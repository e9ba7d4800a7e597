/*
 * Shows the credits screen: a privacy notice followed by the device's Android id, and links that
 * open three partner websites in a browser. A view of "/credit" is tracked on each start, and a
 * shrink-from-top transition is set when the screen pauses.
 */
package fr.cg64.nature64.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralrilix.framework.utils.PzAndroidSystem;

import fr.cg64.nature64.R;
import fr.cg64.nature64.utils.TrackingUtils;

public class CreditsActivity extends Activity {

	// Layout
	private TextView cnilTextView;

	// /////////////////////////////////////////////////////////////////////
	// ACTIVITY LIFECYCLE
	// /////////////////////////////////////////////////////////////////////
	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.credits_fragment);

		cnilTextView = (TextView) findViewById(R.id.cnilTextView);
		// The text is the credit_cnil string, a space, then the device id from
		// PzAndroidSystem.getAndroidUdid.
		cnilTextView.setText(getString(R.string.credit_cnil) + " "
				+ PzAndroidSystem.getAndroidUdid(this));
	}

	// /////////////////////////////////////////////////////////////////////
	// ACTION
	// /////////////////////////////////////////////////////////////////////
	public void onCG64Click(View v) {
		// Each link handler starts an ACTION_VIEW intent for a fixed URL, so the system picks the
		// app that opens it.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.council.example/"));
		startActivity(browserIntent);
	}

	public void onNumerique64Click(View v) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.digital-partner.example/"));
		startActivity(browserIntent);
	}

	public void onRalrilixClick(View v) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.studio.example/"));
		startActivity(browserIntent);
	}

	public void onCloseClick(View v) {
		finish();
	}

    @Override
    public void onPause() {
        super.onPause();
        // Setting the transition in onPause applies the shrink animation whenever this screen is
        // left, including after onCloseClick calls finish.
        overridePendingTransition(R.anim.activity_shrink_from_top_enter, R.anim.activity_shrink_from_top_exit);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, so coming back to this screen from a browser counts as a new page
        // view.
        TrackingUtils.trackPage("/credit");
    }
}

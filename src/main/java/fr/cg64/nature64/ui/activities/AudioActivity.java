package fr.cg64.nature64.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ralrilix.framework.view.PzAudioPlayer;

import fr.cg64.nature64.R;

/**
 * Plays the local audio file given in the intent, with its title, and stops it when leaving.
 */
public class AudioActivity extends Activity {

	public static final String EXTRA_AUDIO_FILE_NAME_KEY = "audioFileName";
	public static final String EXTRA_AUDIO_FILE_TITLE_KEY = "audioFileTitle";

	private PzAudioPlayer mPlayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_activity);

		mPlayer = (PzAudioPlayer) findViewById(R.id.audio_player);

		// The intent must carry extras, or getExtras() returns null and this call throws.
		Bundle extras = getIntent().getExtras();
		// The title is set first, so the player's prepared callback shows it.
		mPlayer.setTitle(extras.getString(EXTRA_AUDIO_FILE_TITLE_KEY));
		mPlayer.initialize(extras.getString(EXTRA_AUDIO_FILE_NAME_KEY));

		// PzAudioPlayer gives its play button no listener: it toggles play and stop here.
		mPlayer.findViewById(com.ralrilix.framework.R.id.playButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayer.isPlaying()) {
					mPlayer.stop();
				} else {
					mPlayer.play();
				}
			}
		});

		mPlayer.play();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mPlayer.isPlaying()) {
			mPlayer.stop();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the player when the activity is destroyed.
		mPlayer.freeResources();
	}
}

/*
 * Drives the point-of-interest detail screen end to end. Each test syncs and downloads a site
 * through Screens, then opens a POI from the wheel and list. It checks the POI's texts, language
 * flag and photo, its saved sound or video, and the header's quick actions. The audio part builds
 * AudioActivity from the intent the detail started, after registering the saved file's duration
 * with ShadowMediaPlayer. It then reads the player's views and MediaPlayer through PzAudio.
 * Host.settle follows each click, so an assertion sees the result of the step before it.
 */
package fr.cg64.nature64.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import fr.cg64.nature64.Host;
import fr.cg64.nature64.HostRunner;
import fr.cg64.nature64.R;
import fr.cg64.nature64.data.QueryManager;
import fr.cg64.nature64.ui.activities.AudioActivity;
import fr.cg64.nature64.ui.activities.CreditsActivity;
import fr.cg64.nature64.ui.activities.ENSActivity;
import fr.cg64.nature64.ui.activities.TutorialActivity;
import fr.cg64.nature64.ui.activities.VideoActivity;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class POIDetailTest {

	/**
	 * The application shadow queues the intents the screens start; each getNextStartedActivity
	 * call takes one, so the reads below must follow the order the clicks started them.
	 */
	private final ShadowApplication mSystem = shadowOf(RuntimeEnvironment.getApplication());

	@Before
	public void boot() {
		Host.boot();
	}

	@Test
	public void detailShowsItsTextsAndPhotoAndPlaysItsSavedSound() {
		// openENS syncs, downloads site 1 and launches its screen; poi then picks the FAU type on
		// the wheel, taps the row named "Héron cendré" and returns the detail it opened.
		Activity poi = Screens.poi(Screens.openENS(1, "Barthes de l'Adour"), "FAU", "Héron cendré");
		// The expected string is the screen's shown texts in order: site name, POI name,
		// description, then the footer's app name.
		assertEquals("\nBarthes de l'Adour\nHéron cendré\nGrand échassier gris, le héron cendré guette les poissons et les"
				+ " grenouilles au bord des fossés. Écoutez son cri rauque au passage de l'observatoire.\nNature 64", Host.texts(poi));
		// A French POI with no video hides both the language flag and the video button.
		assertEquals(View.GONE, poi.findViewById(R.id.lang_flag).getVisibility());
		assertEquals(View.GONE, poi.findViewById(R.id.video_button).getVisibility());
		((ViewGroup) poi.findViewById(R.id.photo_pager)).getChildAt(0).performClick();
		// Tapping the pager's first photo opens the photo viewer; "1 sur 1" means this POI has
		// exactly one photo, and its caption follows.
		assertTrue(Host.texts(Host.follow()).startsWith("\n1 sur 1\nHéron à l'affût\n"));

		// the sound the download saved, played with its title
		poi.findViewById(R.id.audio_button).performClick();
		// The audio button starts AudioActivity with the absolute path of the downloaded file
		// under "audioFileName", so the sound is played from disk.
		Intent sound = mSystem.getNextStartedActivity();
		String saved = Screens.saved("/files/audio/heron.mp3");
		assertEquals(saved, sound.getStringExtra("audioFileName"));
		// A non-zero length shows the download actually wrote the sound rather than only naming
		// it.
		assertTrue(new File(saved).length() > 0);
		// The shadow player knows a source's duration only if it is registered before the activity
		// sets its data source. The 600000 ms duration gives the 10:00 total checked below, and
		// the 0 is the preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved), new MediaInfo(600000, 0));
		ActivityController<AudioActivity> audio = Robolectric.buildActivity(AudioActivity.class, sound).setup();
		Host.settle();
		PzAudio player = new PzAudio(audio.get());
		// The seek bar must take over two thirds of the player's width; in a 300 px player it must
		// be wider than 200 px.
		assertTrue(player.seek.getWidth() > audio.get().findViewById(R.id.audio_player).getWidth() * 2 / 3);
		assertTrue(player.media.isPlaying());
		// While playing, the label reads elapsed / total, the total being 10:00 from the
		// registered 600000 ms.
		assertTrue(player.label.getText().toString().matches("\\d+:\\d\\d / 10:00"));
		player.button.performClick();
		Host.settle();
		assertFalse(player.media.isPlaying());
		// Once paused, the label switches from the times to the POI's title.
		assertEquals("Héron cendré", player.label.getText().toString());
		player.button.performClick();
		Host.settle();
		assertTrue(player.media.isPlaying());
		// A down then an up 50 ms later at the bar's middle x is a tap; with a 600000 ms range the
		// middle is near 300000, and the assertion allows one minute either side.
		long down = SystemClock.uptimeMillis();
		float x = player.seek.getWidth() / 2f;
		player.seek.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 1, 0));
		player.seek.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, 1, 0));
		int to = player.seek.getProgress();
		assertEquals(300000, to, 60000);
		Host.settle();
		// After settling, the media has sought to at least the progress the tap set.
		assertTrue(player.media.getCurrentPosition() >= to);
		// Pausing, stopping and destroying the activity must release the player, which moves its
		// shadow to END.
		audio.pause().stop().destroy();
		assertEquals(State.END, shadowOf(player.media).getState());

		// in Basque, with its sound
		Screens.download(2, "Corniche basque");
		// Site 2 is downloaded without a new sync, then launched with the intent the main screen
		// would start for it.
		poi = Screens.poi(Host.launch(ENSActivity.class, Screens.ens(2)), "FAU", "Itsas txoriak");
		assertTrue(Host.texts(poi).contains("\nItsas txoriak\nKornitxako itsaslabarretan itsas txori asko bizi dira"));
		// A Basque POI shows the Basque flag, and its sound keeps the audio button visible.
		assertFlag(poi, R.drawable.bt_basque);
		assertEquals(View.VISIBLE, poi.findViewById(R.id.audio_button).getVisibility());
	}

	@Test
	public void detailPlaysItsSavedVideoKeepsTheFavouriteSharesAndOffersItsQuickActions() {
		// The ENS screen is kept so the test can come back to its wheel for a second POI.
		ENSActivity ens = Screens.openENS(1, "Barthes de l'Adour");
		Activity poi = Screens.poi(ens, "HAB", "Prairies inondables");
		poi.findViewById(R.id.video_button).performClick();
		VideoActivity video = (VideoActivity) Host.follow();
		ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.videoView));
		// The VideoView gets the saved file's path rather than a web address, and playback is
		// already started.
		assertEquals(Screens.saved("/files/video/prairies.mp4"), player.getVideoURIString());
		assertTrue(new File(player.getVideoURIString()).length() > 0);
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

		ImageView star = (ImageView) poi.findViewById(R.id.header_right_button);
		// Choosing "Favori" swaps the header star's drawable and stores site 1 as a favourite
		// through QueryManager.
		Screens.quickAction(poi, "Favori");
		assertEquals(R.drawable.bt_actions_favorite, shadowOf(star.getDrawable()).getCreatedFromResId());
		assertTrue(QueryManager.getInstance().isFavoriteENS(1));

		// sharing the site on Facebook or by mail
		Screens.quickAction(poi, "Partager");
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		// The share dialog lists Facebook first; clicking it records link content whose title is
		// the site's name, read from the last entry.
		assertEquals("Facebook", shadowOf(share).getItems()[0]);
		shadowOf(share).clickOnItem(0);
		List<ShareContent> shared = ShareDialog.getSharedContents();
		assertEquals("Barthes de l'Adour", ((ShareLinkContent) shared.get(shared.size() - 1)).getContentTitle());
		Screens.quickAction(poi, "Partager");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The mail item starts a chooser, so the send intent sits inside EXTRA_INTENT; its
		// attached stream must point to an existing file.
		Intent mail = mSystem.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Barthes de l'Adour", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Les barthes sont les terres basses"));
		assertTrue(new File(mail.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath()).isFile());

		Screens.quickAction(poi, "Tutoriel");
		// Each of these actions starts its screen; one getNextStartedActivity read per action
		// keeps the queue in step.
		assertEquals(TutorialActivity.class.getName(), mSystem.getNextStartedActivity().getComponent().getClassName());
		Screens.quickAction(poi, "Crédits");
		assertEquals(CreditsActivity.class.getName(), mSystem.getNextStartedActivity().getComponent().getClassName());

		// in Occitan, without sound nor photo
		poi.finish();
		ens.onBackPressed();
		Host.settle();
		poi = Screens.poi(ens, "HIS", "Lo pòrt d'Urt");
		assertTrue(Host.texts(poi).contains("\nLo pòrt d'Urt\nDinc au sègle XIX"));
		assertFlag(poi, R.drawable.bt_occitan);
		assertEquals(View.GONE, poi.findViewById(R.id.audio_button).getVisibility());
		// With no photo the pager is hidden and the spacer shows in its place.
		assertEquals(View.GONE, poi.findViewById(R.id.photo_pager).getVisibility());
		assertEquals(View.VISIBLE, poi.findViewById(R.id.poi_spacer).getVisibility());
	}

	/**
	 * Checks the flag is shown and that its drawable was created from the given resource.
	 */
	private static void assertFlag(Activity poi, int flag) {
		ImageView image = (ImageView) poi.findViewById(R.id.lang_flag);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertEquals(flag, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	/** The parts of the audio player a user touches and sees, and the media player it drives */
	private static class PzAudio {
		final View button;
		final TextView label;
		final SeekBar seek;
		final MediaPlayer media;

		PzAudio(AudioActivity activity) {
			View player = activity.findViewById(R.id.audio_player);
			button = player.findViewById(com.ralrilix.framework.R.id.playButton);
			label = (TextView) player.findViewById(com.ralrilix.framework.R.id.label);
			seek = (SeekBar) player.findViewById(com.ralrilix.framework.R.id.seekBar);
			// The MediaPlayer is read from the player view's private field "mPlayer", so the tests
			// can check the state the buttons and seek bar drive.
			media = ReflectionHelpers.getField(player, "mPlayer");
		}
	}
}

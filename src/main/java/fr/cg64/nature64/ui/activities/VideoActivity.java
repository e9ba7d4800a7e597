/*
 * Plays a video from a URI passed in the intent, with standard media controls, and closes itself
 * when playback ends. Across recreation it saves the position and whether playback was running,
 * and seeks back only in the running case.
 */
package fr.cg64.nature64.ui.activities;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import fr.cg64.nature64.R;

public class VideoActivity extends Activity implements MediaPlayer.OnCompletionListener {

   public static final String EXTRA_VIDEO_URL_KEY = "video_url";

   private static final String STATE_KEY_IS_PLAYING = "isPlaying";
   private static final String STATE_KEY_POSITION = "position";

   private VideoView vv;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_video);

      vv = (VideoView) findViewById(R.id.videoView);

      // The intent must carry extras with this key: with no extras or no URL, this line or
      // Uri.parse fails.
      String fileName = getIntent().getExtras().getString(EXTRA_VIDEO_URL_KEY);

      vv.setVideoURI(Uri.parse(fileName));

      // Playback starts before any restored seek. A video that was running resumes from its saved
      // position, while one that was paused at save time restarts from the beginning.
      vv.start();

      if (savedInstanceState != null) {
         boolean isPlaying = savedInstanceState.getBoolean(STATE_KEY_IS_PLAYING);
         if (isPlaying) {
            vv.seekTo(savedInstanceState.getInt(STATE_KEY_POSITION));
         }
      }

      MediaController mc = new MediaController(this);
      mc.setAnchorView(vv);
      mc.setKeepScreenOn(true);
      vv.setMediaController(mc);

      vv.setOnCompletionListener(this);
   }

   @Override
   public void onSaveInstanceState(Bundle state) {
      super.onSaveInstanceState(state);
      // Read here, before onDestroy stops playback.
      state.putBoolean(STATE_KEY_IS_PLAYING, vv.isPlaying());
      state.putInt(STATE_KEY_POSITION, vv.getCurrentPosition());
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Releases playback whenever the activity is destroyed, including during recreation such as
      // rotation.
      vv.stopPlayback();
   }

   @Override
   public void onCompletion(MediaPlayer mp) {
      finish();
   }

}

package com.ralrilix.framework.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralrilix.framework.R;
import com.ralrilix.framework.utils.PzDate;
import com.ralrilix.framework.utils.PzLog;

import java.io.IOException;

/**
 * PzAudioPlayer class is a view that allow to play any specifed filepath audio file.
 * This View is in charge to handle all the MediaPlayer process.
 * 
 * To use the view add it to your layout declaring the framework's custom attribute namespace,
 * for example:
 * 
 * <com.ralrilix.framework.view.PzAudioPlayer
 *	   android:id="@+id/audioPlayer1"
 *	   android:layout_width="match_parent"
 *	   android:layout_height="wrap_content"
 *	   pz:progressDrawable="@drawable/audio_player_progress"
 *     pz:buttonBackground="@drawable/audio_player_button"
 *     pz:thumbDrawable="@drawable/audio_player_thumb"
 *     android:layout_alignParentLeft="true"/>
 *     
 * Important dependencies:
 * - PzLog:
 * 
 * Todo:
 * - Make texts as attributes
 * - Make TextView text color attribute
 *
 */
public class PzAudioPlayer extends RelativeLayout {

    /**
     * This sentinel marks an attribute as absent, so the matching setter leaves the current
     * drawable unchanged.
     */
    private static final int NOT_DEFINED = -1;
    private SeekBar seekbar;
    private ImageButton playButton;
    private TextView label;
    private String mTitle;
    private String mClipLength;
    private MediaPlayer mPlayer;
    private String mSourcePath = null;

    public PzAudioPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This must run before the setters below, because they use the seekbar and button it looks
        // up. A missing thumbDrawable attribute defaults to NOT_DEFINED, so the seekbar then keeps
        // no thumb.
        initAudioPlayerView();
        
        // Set progress drawable
        setProgressDrawable(attrs.getAttributeResourceValue("http://www.ralrilix.com/pzframework/schema",
        											 		"progressDrawable", R.drawable.audio_player_progress));
        
        // set play button background
        setButtonBackground(attrs.getAttributeResourceValue("http://www.ralrilix.com/pzframework/schema",
        									"buttonBackground", R.drawable.audio_player_button));
        
        // set seekbar thumb
        setThumbDrawable(attrs.getAttributeResourceValue("http://www.ralrilix.com/pzframework/schema",
        						 "thumbDrawable", NOT_DEFINED));
        
    }

    public void setTitle(String title) {
        mTitle = title;
        resetView();
    }
    
    /**
     * This needs initialize() to have been called first, because it uses mPlayer directly.
     */
    public void freeResources()
    {
    	mHandler.removeCallbacks(mUpdateTimeTask);
    	mPlayer.stop();  
    	mPlayer.release();
    }
    
    private void resetView()
    {
    	// The pending time update is removed first, so it cannot overwrite the title label after
    	// the reset.
    	mHandler.removeCallbacks(mUpdateTimeTask);
    	seekbar.setProgress(0);
    	label.setText(mTitle);
    	playButton.setImageResource(R.drawable.audio_player_button_play);
    }

    
    private void initAudioPlayerView()
    {
    	LayoutInflater inflater = LayoutInflater.from(getContext());
        // The inflated layout must contain the seekBar, playButton and label ids looked up below.
        addView(inflater.inflate(R.layout.audio_player, null));

        seekbar = (SeekBar) findViewById(R.id.seekBar);
        seekbar.setThumb(null);
        playButton = (ImageButton) findViewById(R.id.playButton);
        label = (TextView) findViewById(R.id.label);

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { /* do nothing */ }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { /* do nothing */ }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                	// Progress is in milliseconds, because the max is set to the clip duration in
                	// onPrepared. The fromUser check ignores the timer's own setProgress calls.
                	mPlayer.seekTo(progress);
                }
            }
        });
        
        // The controls stay disabled until onPrepared enables them.
        playButton.setEnabled(false); // No source has been set yet
        playButton.setAlpha(50);
        seekbar.setEnabled(false);
    }
    
    /**
     * Set this view progress drawable
     * @param progressDrawable
     */
    public void setProgressDrawable(int progressDrawable)
    {
    	if(progressDrawable != NOT_DEFINED)
    	{
	    	seekbar.setProgressDrawable(getResources().getDrawable(progressDrawable));
	    	invalidate();
    	}
    }
    
    /**
     * Set this view button background
     * @param buttonBackground
     */
    public void setButtonBackground(int buttonBackground)
    {
    	if(buttonBackground != NOT_DEFINED)
    	{
	    	playButton.setBackgroundResource(buttonBackground);
	    	invalidate();
    	}
    }
    
    /**
     * Set this view button icon
     * @param buttonIcon
     */
    public void setButtonIcon(int buttonIcon)
    {
    	if(buttonIcon != NOT_DEFINED)
    	{
	    	playButton.setImageResource(buttonIcon);
	    	invalidate();
    	}
    }
    
    /**
     * Set this view seekbar's thumb
     * @param thumbDrawable
     */
    public void setThumbDrawable(int thumbDrawable)
    {
    	if(thumbDrawable != NOT_DEFINED)
    	{
	    	seekbar.setThumb(getResources().getDrawable(thumbDrawable));
	    	invalidate();
    	}
    }
    
    /**
     * Just start the music, member MediaPlayer member must be previously initialized through
     * initialize(String path) function 
     * @throws {@link IllegalStateException} if no source path has been set.
     */
    public void play()
    {
    	// mSourcePath is set by initialize() even when preparing fails, so passing this check does
    	// not prove the player is ready.
    	if(mSourcePath == null)
    	{
    		throw new IllegalStateException("You have to set a sourcePath for the PzAudioPlayer");
    		
    	}
    	else
    	{
    		mPlayer.start();
    		playButton.setImageResource(R.drawable.audio_player_button_stop);
    		PzLog.e("MediaPlay start");
    		// Removing before posting keeps a single update loop running. A delay of 0 refreshes
    		// the label at once.
    		mHandler.removeCallbacks(mUpdateTimeTask);
    		mHandler.postDelayed(mUpdateTimeTask, 0);
    	}
    }
    
    /**
     * Just stop the music and resets the sound so later on it can play it again.
     * Note: you have to have a valid path otherwise it will throw an error
     */
    public void stop()
    {
    	try {  
			mPlayer.stop();
			playButton.setImageResource(R.drawable.audio_player_button_play);
			// After stop() a MediaPlayer must be prepared again before start() can play it.
			mPlayer.prepare();
    		PzLog.e("MediaPlay stop");
    		resetView();
    	}catch(IllegalStateException e) {  
    		PzLog.e("IllegalStateException: " + e);  
    	} catch(IOException e) {  
    		PzLog.e("IOException: " + e);  
    	} 
    }
    
    public void initialize(String path)
    {
    	// A player from an earlier initialize is released, with its time updates
    	if(mPlayer != null)
    	{
    		mPlayer.release();
    		resetView();
    	}
    	mPlayer = new  MediaPlayer();
    	// The listeners are registered before prepare(), so the prepared callback is in place when
    	// preparation finishes.
    	mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {     
            @Override     
            public void onPrepared(MediaPlayer mp) {      
                //If everything is correct and there is no error, It initializes your seekbar, updates its Max value and label where you display time. 
            	playButton.setEnabled(true);
            	playButton.setAlpha(255);
            	seekbar.setEnabled(true);
            	seekbar.setMax(mPlayer.getDuration());  
            	mClipLength = PzDate.convertMillisecToMinutesSeconds(mPlayer.getDuration());
                label.setText(mTitle);
            }             
        });

        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
            	// When the clip ends, the update loop stops and the title and play icon come back.
            	resetView();
            }
        });
        
    	// The path is stored before setDataSource, so play() no longer throws even if the data
    	// source or prepare fails.
    	mSourcePath = path;
		try 
		{
			mPlayer.setDataSource(mSourcePath);
			mPlayer.prepare();
		}
		catch(IllegalArgumentException e) {  
			Log.e("PzApplication", "IllegalArgumentException: " + e);  
		} catch(IllegalStateException e) {  
			Log.e("PzApplication", "IllegalStateException: " + e);    
		} catch(IOException e) {  
			Log.e("PzApplication", "IOException: " + e);    
		}  
    }

	public boolean isPlaying() 
	{
		return mPlayer.isPlaying(); 
	}

	/**
	* Runnable that updates the time label and the seekbar every second
	*/
	private Runnable mUpdateTimeTask=new Runnable(){
		public void run(){
			// The position is in milliseconds and shown as elapsed / total, both converted by
			// PzDate.
			int time = mPlayer.getCurrentPosition();
			label.setText(PzDate.convertMillisecToMinutesSeconds(time) + " / " + mClipLength);
			seekbar.setProgress(time);
			// This reschedules itself every 1000 ms until removeCallbacks is called in resetView()
			// or freeResources().
			mHandler.postDelayed(this, 1000);
		}
	};

	/**
	 * Handler used to send updates to the UI thread
	 */
	private Handler mHandler=new Handler();
}

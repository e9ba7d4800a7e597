/*
 * Shows full-size images from the parcelable list in the IMAGES extra in a ViewPager, starting at
 * the SELECTED_ID index. A caption panel slides in and out when the caption button is tapped. The
 * caption reads "position+1 <on> count" followed by the image's own caption; onCreate writes it
 * for the first image, and onPageSelected rewrites it on each swipe. Adapter resources are
 * released in onPause.
 */
package fr.cg64.nature64.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import fr.cg64.nature64.R;
import fr.cg64.nature64.data.model.CG64Image;
import fr.cg64.nature64.ui.adapters.ImagesSwipeAdapter;

import java.util.ArrayList;

/**
 * Displays a swipeable gallery of full-size images with captions.
 * Takes in parameters the images and the index of the image to show first.
 *
 */
public class PictureGalleryActivity extends Activity implements ViewPager.OnPageChangeListener {
	/** Intent extra keys */
	public static final String IMAGES = "images";
	/**
	 * Zero-based index of the first image to show; 0 when absent.
	 */
	public static final String SELECTED_ID = "selected_id";
	
	/** Caption  */
	private ImageButton mCaptionButton;
	private TextView mCaption;
	
    /** Images to display. */
	private ArrayList<CG64Image> mImages;

    /** Page adapter for the ViewPager managing the swipe actions. */
    private PagerAdapter mAdapter;

    /** Pager used to display and swipe items. */
    private ViewPager photoPager;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.picture_gallery_activity);
       
        photoPager = (ViewPager) findViewById(R.id.photo_pager);
        mCaption = (TextView) findViewById(R.id.caption);
        mCaptionButton = (ImageButton) findViewById(R.id.caption_button);
        
        mCaptionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A GONE caption slides in from the top; a visible one slides out.
				if (mCaption.getVisibility() == View.GONE) {
					mCaption.setVisibility(View.VISIBLE);
	    			Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_top);
	    			mCaption.startAnimation(animation);
	    			
				} else {
					Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_to_top);
					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {}
						@Override
						public void onAnimationEnd(Animation animation) {
							// The caption is hidden only after the slide-out ends, so the
							// animation plays on a visible view.
							mCaption.setVisibility(View.GONE);
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {}
					});
	    			mCaption.startAnimation(animation);
				}
			}
		});
        
        Intent intent = getIntent();
        // The caption code below calls get() at the selected index, so the list must be present
        // and the index within its range.
        mImages = intent.getParcelableArrayListExtra(IMAGES);
		/* Swipe adapter for full-size images. */
        mAdapter = new ImagesSwipeAdapter(ImagesSwipeAdapter.ImageType.FULL, mImages, false, ImageView.ScaleType.FIT_CENTER);
        photoPager.setAdapter(mAdapter);
        photoPager.setOnPageChangeListener(this);
        photoPager.setCurrentItem(intent.getIntExtra(SELECTED_ID, 0));
        
        // For example, SELECTED_ID 2 with 5 images gives "3 <on> 5", a newline, then image 2's
        // caption.
        mCaption.setText((intent.getIntExtra(SELECTED_ID, 0) + 1) + " " + getString(R.string.picture_caption_on) + " " + mImages.size()
        				 +  "\n" + mImages.get(intent.getIntExtra(SELECTED_ID, 0)).getCaptionString(PictureGalleryActivity.this));
    }
    
    @Override 
    public void onPause() {
        super.onPause();
    	((ImagesSwipeAdapter)mAdapter).freeResources();
        System.gc();
    }

	@Override
	public void onPageScrollStateChanged(int state) {
		// Nothing to do
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Nothing to do
	}

	@Override
	public void onPageSelected(int position) {
		// Same format as in onCreate, using the newly selected position.
		mCaption.setText((position + 1) + " " + getString(R.string.picture_caption_on) +  " " + mImages.size() 
						 + "\n" + mImages.get(position).getCaptionString(PictureGalleryActivity.this));
	}
}

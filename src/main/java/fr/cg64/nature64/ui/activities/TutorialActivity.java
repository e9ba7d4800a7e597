/*
 * Walks the user through eight full-screen tutorial images in a swipeable pager, with a row of
 * dots that tracks the current page. A boolean extra from the caller decides where closing leads.
 * When it is true, the tutorial sits between launch and the main screen, so closing opens
 * MainActivity. Otherwise closing just returns to the caller, and leaving plays a shrink
 * animation. The pager adapter builds each page on demand from one shared layout and picks the
 * image by position.
 */
package fr.cg64.nature64.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralrilix.framework.view.PzPageIndicator;

import fr.cg64.nature64.R;
import fr.cg64.nature64.utils.TrackingUtils;

public class TutorialActivity extends Activity {

	public static final String EXTRA_IS_TRANSITIONNAL = "is_transitionnal";
	/**
	 * Serves both as the adapter's page count and as the indicator's dot count, so pages and dots
	 * stay equal in number; the image switch maps positions 0 to 7 to tutorial1 through tutorial8.
	 */
	private static int NUM_TUTORIAL_PAGES = 8;
	
	private boolean mIsTransitionnal;
	private ImageButton mCloseButton;
	private TutorialPagerAdapter mTutorialPagerAdapter;
	private ViewPager mViewPager;
	private PzPageIndicator mPageIndicator;
	private LayoutInflater mInflater;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial_fragment);
		// Defaults to false when the extra is absent, so only a caller that sets it to true gets
		// forwarded to MainActivity on close.
		mIsTransitionnal = getIntent().getBooleanExtra(EXTRA_IS_TRANSITIONNAL, false);
		mCloseButton = (ImageButton) findViewById(R.id.header_right_button);
		
		
		mTutorialPagerAdapter = new TutorialPagerAdapter();
		mViewPager = (ViewPager) findViewById(R.id.tutorial_pager);
		mViewPager.setAdapter(mTutorialPagerAdapter);
		mPageIndicator = (PzPageIndicator) findViewById(R.id.page_indicator);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				// DO NOTHING
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// DO NOTHING
			}

			@Override
			public void onPageSelected(int position) {
				// Pages are numbered from 0, so the selected position maps straight to a dot
				// index, e.g. swiping to the third page activates dot 2.
				mPageIndicator.setActiveDot(position);
			}
		});
		
		mPageIndicator.setDotCount(NUM_TUTORIAL_PAGES);
		mPageIndicator.setDotType(0);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		TrackingUtils.trackPage("/tutorial");
	}
	
	/**
	 * In transitional mode MainActivity is started and the tutorial then finishes, so pressing
	 * back from MainActivity does not come back here.
	 */
	public void onCloseClick(View v) {
		if (mIsTransitionnal) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		} else {
			finish();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Anim
		if (!mIsTransitionnal) {
			// Only the return-to-caller case overrides the animation; the transitional hand-off to
			// MainActivity keeps the default transition.
			overridePendingTransition(R.anim.activity_shrink_from_top_enter, R.anim.activity_shrink_from_top_exit);
		}
	}
	
	private class TutorialPagerAdapter extends PagerAdapter {
		
		@Override
		public int getCount() {
			return NUM_TUTORIAL_PAGES;
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			// Fetched once, on the first page built, and reused for every later page.
			if (mInflater == null) {
				mInflater = getLayoutInflater();
			}
			// Inflated with no parent; the pager receives it through addView below.
			View v = mInflater.inflate(R.layout.tutorial, null, false);
			ImageView img = (ImageView) v.findViewById(R.id.pager_image);
			switch (position) {
				case 0:
					img.setImageDrawable(getResources().getDrawable(R.drawable.tutorial1));
					break;
				case 1:
					img.setImageDrawable(getResources().getDrawable(R.drawable.tutorial2));
					break;
				case 2:
					img.setImageDrawable(getResources().getDrawable(R.drawable.tutorial3));
					break;
				case 3:
					img.setImageDrawable(getResources().getDrawable(R.drawable.tutorial4));
					break;
				case 4:
					img.setImageDrawable(getResources().getDrawable(R.drawable.tutorial5));
					break;
				case 5:
					img.setImageDrawable(getResources().getDrawable(R.drawable.tutorial6));
					break;
				case 6:
					img.setImageDrawable(getResources().getDrawable(R.drawable.tutorial7));
					break;
				case 7:
					img.setImageDrawable(getResources().getDrawable(R.drawable.tutorial8));
					break;
	
				default:
					img.setImageDrawable(getResources().getDrawable(R.drawable.tutorial1));
					break;
			}
			((ViewPager) collection).addView(v, 0);

			// The page view itself serves as the key object, which is why isViewFromObject can
			// compare by identity.
			return v;
		}

		/**
		 * The cast assumes the root of the tutorial layout is a RelativeLayout; any other root
		 * type would throw ClassCastException here and in isViewFromObject.
		 */
		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((RelativeLayout) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((RelativeLayout) object);
		}
		
		@Override
		public void finishUpdate(View container) {
			// DO NOTHING
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			// DO NOTHING
			
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is kept, so pages are rebuilt from their position alone.
			return null;
		}

		@Override
		public void startUpdate(View container) {
			// DO NOTHING
			
		}
		
	}
}

/*
 * Shows one point of interest. onCreate reads the POI id and the parent ENS name and id from the
 * launching intent. fillDetails then loads the POI row through QueryManager into the title,
 * description, language flag, type logo, audio and video buttons and image pager. The ENS id and
 * name drive the header and a quick-action grid whose entries are dispatched by position.
 * mIsFavorite is shared state: initHeader and initQuickActions read it, and the favorite action
 * flips it. While resumed, the activity listens for push registration results and swaps the grid's
 * alerts icon.
 */
package fr.cg64.nature64.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.google.android.c2dm.C2DMessaging;
import com.ralrilix.framework.utils.PzAndroidSystem;
import com.ralrilix.framework.utils.PzLog;
import com.ralrilix.framework.utils.PzMail;
import com.ralrilix.framework.utils.PzUI;
import com.ralrilix.framework.view.PzPageIndicator;
import com.ralrilix.framework.view.PzPagedView;

import fr.cg64.nature64.Nature64Application;
import fr.cg64.nature64.R;
import fr.cg64.nature64.c2dm.C2DMReceiver;
import fr.cg64.nature64.data.QueryManager;
import fr.cg64.nature64.data.model.CG64Image;
import fr.cg64.nature64.ui.adapters.ImageAdapter;
import fr.cg64.nature64.ui.adapters.ImagesSwipeAdapter;
import fr.cg64.nature64.ui.fragments.HeaderFragment;
import fr.cg64.nature64.ui.views.QuickActionGrid;
import fr.cg64.nature64.ui.views.QuickActionWidget;
import fr.cg64.nature64.utils.IconProvider;
import fr.cg64.nature64.utils.TrackingUtils;
import fr.cg64.nature64.utils.UrlProvider;
import fr.cg64.nature64.utils.UtilFacebook;
import fr.cg64.nature64.utils.UtilPopup;
import fr.cg64.nature64.utils.UtilsNature64;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements OnPushListener so the C2DM receiver can report registration results; it is subscribed
 * only between onResume and onPause.
 */
public class POIDetailActivity extends Activity implements C2DMBaseReceiver.OnPushListener {
	
	/** Nature64 DB ID */
	public static final String EXTRA_POI_ID = "poi_id";
	/**
	 * Intent extra keys for the parent ENS's display name and its database id; the name becomes
	 * the header title and is stored with the favorite.
	 */
	public static final String EXTRA_ENS_NAME = "ens_name";
	public static final String EXTRA_ENS_ID = "ens_id";
	
	/**
	 * POI row id from EXTRA_POI_ID, or -1 when the extra is absent; the ENS id below defaults the
	 * same way.
	 */
	private int mID;
	private int mENSID;
	private String mTitle;
	/**
	 * POI name read from the database; it stays null when fillDetails finds no row, and onStart
	 * tracks it as is.
	 */
	private String mName;
	/**
	 * Favorite status of the parent ENS, not of the POI itself.
	 */
	private boolean mIsFavorite;
	
	/** Quick Actions grid */
	private QuickActionWidget mGrid;
	
	private PzPagedView mPhotoPager;
	private PzPageIndicator mPageIndicator;
	private FrameLayout mSpacer;
	private ImageView mShadow;
	private ImageButton mBackButton;
	private ImageButton mQuickButton;
	private TextView mMainTitleTV;
	private ImageButton mVideoButton;
	private ImageButton mAudioButton;
	
	private TextView mTitleTV;
	private TextView mDescriptionTV;
	private ImageView mFlag;
	private ImageView mLogo;
	private ImageView mLens;
	
	/**
	 * Set only when the POI cursor has an is_basque column; when both are true, fillDetails shows
	 * the Basque flag.
	 */
	private boolean isBasque = false;
	private boolean isOccitan = false;
	/**
	 * poi_type_id as text, used to choose the logo icon.
	 */
	private String mPoiType;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                
        // The layout must be set before any findViewById call below, or they return null.
        setContentView(R.layout.poi_detail_fragment);
                
        /** Load POI ID */
        Intent intent = getIntent();
        mID = intent.getIntExtra(EXTRA_POI_ID, -1);
        mTitle = intent.getStringExtra(EXTRA_ENS_NAME);
        mENSID = intent.getIntExtra(EXTRA_ENS_ID, -1);
        
        /** Set up UI items */
        mPhotoPager = (PzPagedView) findViewById(R.id.photo_pager);
        mPageIndicator = (PzPageIndicator) findViewById(R.id.page_indicator);
        mSpacer = (FrameLayout) findViewById(R.id.poi_spacer);
        mShadow = (ImageView) findViewById(R.id.photo_pager_shadow);
		mBackButton = (ImageButton) findViewById(R.id.header_left_button);
		mQuickButton = (ImageButton) findViewById(R.id.header_right_button);
		mMainTitleTV = (TextView) findViewById(R.id.header_title);
        mTitleTV = (TextView) findViewById(R.id.title);
        mDescriptionTV = (TextView) findViewById(R.id.description);
        mVideoButton = (ImageButton) findViewById(R.id.video_button);
        mAudioButton = (ImageButton) findViewById(R.id.audio_button);
        mLogo = (ImageView) findViewById(R.id.poi_logo);
        mLens = (ImageView) findViewById(R.id.lens);
        mFlag = (ImageView) findViewById(R.id.lang_flag);
        
        /** Set favorite status */
        mIsFavorite = QueryManager.getInstance().isFavoriteENS(mENSID);
        
		/** Resize the header picture pager */
		PzUI.resizeHeader(this, 1.5217391F, mPhotoPager);

        // fillDetails runs first so mName is set before onStart tracks the page. The header's
        // right button reads mGrid only when clicked, so creating the grid afterwards in
        // initQuickActions is fine.
        fillDetails();
        initHeader();
		initQuickActions();
    }
    
    @Override
	public void onStart() {
		super.onStart();
		
		// The two placeholders take the id and name, e.g. id 12 and name "Lac" give
		// "/home/ens/poi/12-Lac".
		TrackingUtils.trackPage("/home/ens/poi/%1$s-%2$s", String.valueOf(mID), mName);
	}
    
    /**
     * Initializes the header buttons and labels.
     */
    public void initHeader() {
    	
    	View.OnClickListener headerLeftClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		
		View.OnClickListener headerRightClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mGrid.show(v);
			}
		};
    	
    	mMainTitleTV.setText(mTitle);
    	
		mBackButton.setImageResource(R.drawable.bt_back);
		mBackButton.setOnClickListener(headerLeftClickListener);
		
		mQuickButton.setOnClickListener(headerRightClickListener);
		
		// initHeader is re-run after each favorite toggle, so this branch also refreshes the
		// header icon to match the new status.
		if (mIsFavorite) {
    		mQuickButton.setImageResource(R.drawable.bt_actions_favorite);
    	
    	} else {
    		mQuickButton.setImageResource(R.drawable.bt_actions_not_favorite);
    	}
    }
    
	/**
	 * Initializes the widget Quick Actions
	 */
	public void initQuickActions() {
		
		QuickActionWidget.OnQuickActionClickListener qaListener = new QuickActionWidget.OnQuickActionClickListener() {
			@Override
			public void onQuickActionClicked(QuickActionWidget widget, int position) {
				Intent startActivityIntent;
				
				// Positions follow the order of the addQuickAction calls below; position 5 exists
				// only when the push entry was added.
				switch (position) {
				
				// Favorites
				case 0:
					// Stores the negated current status first, then flips the field. For example,
					// false stores true, the field becomes true, and the icon switches to the
					// remove action.
					QueryManager.getInstance().changeENSFavoriteStatus(mENSID, mTitle, !mIsFavorite);
					mIsFavorite = (mIsFavorite) ? false : true;
					// Swaps entry 0's icon so the grid next shows the opposite action.
					widget.getQuickAction(0).mDrawable = getResources().getDrawable((mIsFavorite) ? R.drawable.picto_quick_favorite_remove
				                                                                                  : R.drawable.picto_quick_favorite_add);
					initHeader();
					break;
				
				// Share
				case 1:
					shareENS(mENSID);
					break;
					
				// Tutorial
				case 2:
					startActivityIntent = new Intent(POIDetailActivity.this, TutorialActivity.class);
					startActivity(startActivityIntent);
					overridePendingTransition(R.anim.activity_grow_from_bottom_enter, R.anim.activity_grow_from_bottom_exit);
					break;
				
				// Credits
				case 3:
					startActivityIntent = new Intent(POIDetailActivity.this, CreditsActivity.class);
					startActivity(startActivityIntent);
					overridePendingTransition(R.anim.activity_grow_from_bottom_enter, R.anim.activity_grow_from_bottom_exit);
					break;
				
				// Newsletter
				case 4:
					displayNewsletterPopup();
					break;
				
				// Alerts
				case 5:
					onPushClick();
					break;
					
				}
			}
		};
		
		mGrid = new QuickActionGrid(this);
		// The favorite entry's icon shows what a tap will do: remove when the ENS is already a
		// favorite, add otherwise.
		mGrid.addQuickAction(new HeaderFragment.MyQuickAction(this, mIsFavorite ? R.drawable.picto_quick_favorite_remove : R.drawable.picto_quick_favorite_add, R.string.qa_favorite));
		mGrid.addQuickAction(new HeaderFragment.MyQuickAction(this, R.drawable.picto_quick_share, R.string.qa_share));
		mGrid.addQuickAction(new HeaderFragment.MyQuickAction(this, R.drawable.picto_quick_tutorial, R.string.qa_tutorial));
		mGrid.addQuickAction(new HeaderFragment.MyQuickAction(this, R.drawable.picto_quick_credits, R.string.qa_credits));
		mGrid.addQuickAction(new HeaderFragment.MyQuickAction(this, R.drawable.picto_quick_newsletter, R.string.qa_newsletter));
		
		// The push entry is added only on Froyo or later, with an icon matching the current
		// registration; otherwise the grid holds five entries.
		if (PzAndroidSystem.getAndroidVersion() >= Build.VERSION_CODES.FROYO) {
			if (!C2DMessaging.isGoogleRegistered(getApplicationContext())) {
				PzLog.d("C2DM: Device not registered for push");
				mGrid.addQuickAction(new HeaderFragment.MyQuickAction(this, R.drawable.picto_quick_alerts_register, R.string.qa_push_config));
			
			} else {
				PzLog.d("C2DM: Device already registered for push");
				mGrid.addQuickAction(new HeaderFragment.MyQuickAction(this, R.drawable.picto_quick_alerts_unregister, R.string.qa_push_config));
			}
		}
		
		mGrid.setOnQuickActionClickListener(qaListener);
	}
	
	/**
	 * Sets POI details
	 */
	private void fillDetails() {
		// On a null or empty cursor the method returns early. The name and language fields keep
		// their defaults, and no media listeners are attached.
		Cursor c = QueryManager.getInstance().getPOIDetail(mID);
		
		if (c == null || (!c.moveToFirst())) {
			if (c != null) c.close();
			return;
		}

		/** Basic info */
		mName = c.getString(c.getColumnIndex("name"));
		mTitleTV.setText(mName);
		
		mDescriptionTV.setText(c.getString(c.getColumnIndex("description")));
		mPoiType = c.getString(c.getColumnIndex("poi_type_id"));
		// is_basque is optional in the result; when it is present, is_occitan is read as well.
		if (c.getColumnIndex("is_basque") != -1) {
			isBasque = c.getInt(c.getColumnIndex("is_basque")) == 1;
			isOccitan = c.getInt(c.getColumnIndex("is_occitan")) == 1;
		}
		
		/** Set language icon */
		if (isBasque) {
			mFlag.setImageResource(R.drawable.bt_basque);
			mFlag.setVisibility(View.VISIBLE);
		
		} else if (isOccitan) {
			mFlag.setImageResource(R.drawable.bt_occitan);
			mFlag.setVisibility(View.VISIBLE);
			
		} else {
			mFlag.setVisibility(View.GONE);
		}
		
		mLogo.setImageResource(IconProvider.getCenterButtonIcon(mPoiType));
		
		/** Set Audio visibility */
		boolean hasAudio = (c.getInt(c.getColumnIndex("HAS_AUDIO")) == 1) ? true : false;
		/**  Set Video visibility */
		boolean hasVideo = (c.getInt(c.getColumnIndex("HAS_VIDEO")) == 1) ? true : false;
		mVideoButton.setVisibility((hasVideo) ? View.VISIBLE : View.GONE);
		mAudioButton.setVisibility((hasAudio) ? View.VISIBLE : View.GONE);
		/** Video listener */
		mVideoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(POIDetailActivity.this, VideoActivity.class);
				String videoURL = QueryManager.getInstance().getPOIVideo(mID);
				
				if (videoURL != null) {
					intent.putExtra("video_url", Nature64Application.MEDIA_FOLDER + videoURL.replace('/', '_').replace(':', '_'));
				    startActivity(intent);
				}
			}
		
		});
		
		mAudioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(POIDetailActivity.this, AudioActivity.class);
				String audioURL = QueryManager.getInstance().getPOIAudio(mID);
				
				if (audioURL != null) {
					// Uses the same file naming as the video path, and passes the displayed POI
					// name as the player title.
					intent.putExtra("audioFileName", Nature64Application.MEDIA_FOLDER + audioURL.replace('/', '_').replace(':', '_'));
					intent.putExtra("audioFileTitle", mTitleTV.getText().toString());
				    startActivity(intent);
				}
			}
		
		});
		
		/** Set Image visibility */
		boolean hasImage = (c.getInt(c.getColumnIndex("HAS_IMAGE")) == 1) ? true : false;
        mPhotoPager.setVisibility((hasImage) ? View.VISIBLE : View.GONE);
        mShadow.setVisibility((hasImage) ? View.VISIBLE : View.GONE);
        mPageIndicator.setVisibility((hasImage) ? View.VISIBLE : View.GONE);
        mLens.setVisibility((hasImage) ? View.VISIBLE : View.GONE);
        // The spacer is the inverse of the image widgets and takes the pager's place when there
        // are no images.
        mSpacer.setVisibility((!hasImage) ? View.VISIBLE : View.GONE);
        // The dot type is set whether or not the pager is shown.
        mPageIndicator.setDotType(0);

		/** Image gallery */
    	final ArrayList<CG64Image> images = QueryManager.getInstance().getPOIImages(mID);

        if (hasImage) {
	        mPhotoPager.setOnPageChangeListener(new PzPagedView.OnPagedViewChangeListener() {
	            @Override
	            public void onStartTracking(final PzPagedView pagedView) {}
	            @Override
	            public void onStopTracking(final PzPagedView pagedView) {}
	            @Override
	            public void onPageChanged(final PzPagedView pagedView, final int oldPageIndex, final int newPageIndex) {
	            	// Keeps the indicator's active dot in step with each swipe.
	            	mPageIndicator.setActiveDot(newPageIndex);
	            }
	        });
        	
        	ImageAdapter mAdapter = new ImageAdapter(ImagesSwipeAdapter.ImageType.POI, images, true, ImageView.ScaleType.CENTER_CROP);
        	mPhotoPager.setAdapter(mAdapter);
        	// The dot count comes from the adapter, and the first active dot from the pager's
        	// current page.
        	mPageIndicator.setDotCount(mAdapter.getCount());
        	mPageIndicator.setActiveDot(mPhotoPager.getCurrentPage());
        }
    	
        // Closed only after every column read; the click listeners keep mID, not the cursor.
        c.close();
    }
	
	/**
	 * Shows a dialog asking the user how he wants to share this ENS
	 * @param ensID
	 */
	public void shareENS(final int ensID) {
		// Dialog rows come from the share_type array: row 0 shares on Facebook, row 1 by mail, and
		// any other row does nothing.
		TrackingUtils.trackPage("/share");
		
		final CharSequence[] items = getResources().getStringArray(R.array.share_type);
		
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(R.string.share_ens_title);
	    builder.setItems(items, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int item) {
	        	// Facebook
	        	if (item == 0) {
	                // Hands a fresh getENSDetail cursor to the Facebook helper; this method does
	                // not close it.
	                UtilFacebook.getInstance().showShareDialog(UtilFacebook.ShareTypes.ENS, 
						   POIDetailActivity.this, 
						   QueryManager.getInstance().getENSDetail(ensID));
	                
	            // Mail
	        	} else if (item == 1) {
	        		Cursor c = QueryManager.getInstance().getENSDetail(ensID);
	        		
	        		if (c != null && c.moveToFirst()) {
		        		// Columns are read by position from getENSDetail's result: 4 is the name,
		        		// 7 the description, and 15 is passed to getListThumbnail. Changing
		        		// that query's column order breaks this mail.
		        		String name = c.getString(4);
		        		String description = c.getString(7);
		        		// The thumbnail URL goes through the same '/' and ':' to '_' mapping to
		        		// locate the cached file under MEDIA_FOLDER.
		        		String fullURL = Nature64Application.MEDIA_FOLDER + UrlProvider.getListThumbnail(c.getString(15)).replace('/', '_').replace(':', '_');
		        		// The recipient is null, with the ENS name as subject, its description as
		        		// body and the thumbnail file attached.
		        		PzMail.sendMailWithAttachment(POIDetailActivity.this, null, name, description, Uri.fromFile(new File(fullURL)), R.string.share_mail_title);
	        		}
	        		
	        		if (c != null) {
	        			c.close();
	        		}
	           
	        	}
	        }
	    });
	    
	    AlertDialog alert = builder.create();
	    alert.show();
	}

	/*****************************************************************
	 * Push registration
	 *****************************************************************/
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Subscribes only while in the foreground; onPause removes the listener, so results
		// arriving while paused are not shown here.
		C2DMReceiver.addOnPushListener(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		C2DMReceiver.removeOnPushListener(this);
	}
	
	@Override
	public void onPushRegistered() {
		// Index 5 is the alerts entry added in initQuickActions; after registering it offers
		// unregistering.
		mGrid.getQuickAction(5).mDrawable = getResources().getDrawable(R.drawable.picto_quick_alerts_unregister);
		UtilsNature64.displayPushToast(POIDetailActivity.this, R.string.notification_register_ok);
	}
	
	@Override
	public void onPushRegistrationError() {
		UtilsNature64.displayPushToast(POIDetailActivity.this, R.string.notification_register_error);
	}
	
	@Override
	public void onPushUnregistered() {
		// After unregistering, the alerts entry offers registering again.
		mGrid.getQuickAction(5).mDrawable = getResources().getDrawable(R.drawable.picto_quick_alerts_register);
		UtilsNature64.displayPushToast(POIDetailActivity.this, R.string.notification_unregister_ok);
	}
	
	@Override
	public void onPushUnregistrationError() {
		UtilsNature64.displayPushToast(POIDetailActivity.this, R.string.notification_unregister_error);
	}
	
	/** Registers or unregisters push on push config click */
	public void onPushClick() {
		// Registration status picks the direction; the outcome arrives later through the onPush
		// callbacks above.
		if (!C2DMessaging.isGoogleRegistered(getApplicationContext())) {
			C2DMessaging.register(POIDetailActivity.this, "push-sender@sender.example");
		
		} else {
			C2DMessaging.unregister(POIDetailActivity.this);
		}
	}
	
	/**************************
	 * Newsletter
	 **************************/
	private void displayNewsletterPopup() {
		// Passes null as the helper's second argument.
		UtilPopup.displayNewsletterPopup(POIDetailActivity.this, null);
	}
}

/*
 * Runs the app's main screen: a header fragment, a footer fragment with a sliding panel holding a
 * selection wheel, and a main_content container whose page is swapped by the display methods
 * through switchFragment. Pages push their header, footer, quick-action and wheel settings back
 * through the OnPageFragmentChangeListener callbacks. On creation it asks the network for Google
 * forms and offers each one that can be shown, opens the map page, and registers an accelerometer
 * shake listener. On the ENS list, a shake opens a random ENS in state 0 or 3. updateHandler
 * receives UpdateService results, and the same handler runs the wheel's auto-close timer.
 */
package fr.cg64.nature64.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.ralrilix.framework.network.engine.HTTPDownloader;
import com.ralrilix.framework.sensors.PzShakeEventListener;
import com.ralrilix.framework.utils.PzDate;
import com.ralrilix.framework.utils.PzLog;
import com.ralrilix.framework.utils.PzMail;
import com.ralrilix.framework.view.PzMultiSlidingPanel;

import fr.cg64.nature64.R;
import fr.cg64.nature64.data.GoogleForm;
import fr.cg64.nature64.data.QueryManager;
import fr.cg64.nature64.data.UpdateService;
import fr.cg64.nature64.network.FormPaginatedGetRequest;
import fr.cg64.nature64.ui.fragments.AgendaDetailFragment;
import fr.cg64.nature64.ui.fragments.ENSListFragment;
import fr.cg64.nature64.ui.fragments.FooterFragment;
import fr.cg64.nature64.ui.fragments.HeaderFragment;
import fr.cg64.nature64.ui.fragments.MainAgendaFragment;
import fr.cg64.nature64.ui.fragments.MapFragment;
import fr.cg64.nature64.ui.fragments.PageFragment;
import fr.cg64.nature64.ui.views.QuickActionWidget;
import fr.cg64.nature64.ui.views.SelectionWheel;
import fr.cg64.nature64.ui.views.SelectionWheelListener;
import fr.cg64.nature64.ui.views.WheelItem;
import fr.cg64.nature64.utils.TrackingUtils;
import fr.cg64.nature64.utils.UtilFacebook;
import fr.cg64.nature64.utils.UtilPopup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * currentFragment codes the page in main_content: 0 ENS list, 1 map, 2 agenda, 3 agenda detail.
 * Shake handling branches on it, so any new page needs its own code here.
 */
public class MainActivity extends FragmentActivity implements PageFragment.OnPageFragmentChangeListener {
    /**
     * Header title view, null until onCreate looks it up; setTitle checks for null before using
     * it.
     */
    private TextView         mTitle = null;
    private SelectionWheel   wheel = null;
    private int              currentFragment = 0;
    
    private SensorManager mSensorManager;
    private PzShakeEventListener mSensorListener;
    /**
     * Stops one shake from opening several ENS screens or dialogs; it is cleared in onResume and
     * by the OK button of the no-ENS dialog.
     */
    private boolean mAlreadyShaked = false;
    /**
     * Rebuilt on each accepted shake, in step with mListENSnames: the same index holds one ENS's
     * id and name.
     */
    private ArrayList <Integer>   mListENSIds;
    private ArrayList <String>   mListENSnames;
    
	/**
     * The sliding panel containing the Wheel
     */
    private PzMultiSlidingPanel mPanel;
    
    /**
     * The runnable that will close the panel after x seconds
     */
    private Runnable            mUpdateTimeTask = new Runnable() {
        public void run() {
            // Posted by the panel listener set in fixWheel, 2000 ms after the panel opens.
            mPanel.setOpen(false, false);
        }
    };
    
    /**
     * Handler used in background for updating data
     */
    private Handler             updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only UPDATE_OK and UPDATE_NOK are handled; any other msg.what is ignored.
            switch (msg.what) {
            case UpdateService.UPDATE_OK:
                // Got results
                ArrayList<Integer> result = msg.getData().getIntegerArrayList("updatedENS");
                
                // The ENS ids from the "updatedENS" extra are marked as needing an update, stamped
                // with the current time in "yyyy-MM-dd HH:mm:ss" form.
                QueryManager.getInstance().setNeedUpdate(result, PzDate.getNowString("yyyy-MM-dd HH:mm:ss"));
                
                Fragment f = getSupportFragmentManager().findFragmentById(R.id.main_content);
                
                // The list adapter is refreshed only when the ENS list is the page on screen; no
                // other page is touched here.
                if (f instanceof ENSListFragment) {
                    ((ENSListFragment) f).getAdapter().notifyDataSetChanged();
                }
                break;
            case UpdateService.UPDATE_NOK:
                // Got error!
                PzLog.e("Error while retrieving update statuses");
                break;
            }
        }
    };
	@Override
	public void onCreate(Bundle savedInstanceState) {		
        super.onCreate(savedInstanceState);
        // The layout must be set first, because the header title, panel and wheel are looked up
        // from it.
        setContentView(R.layout.main_activity);
        
        mTitle = (TextView) findViewById(R.id.header_title);
        // Lookup for existing forms
        this.searchForForm();
        
        // Runs before mPanel is assigned, so switchFragment's closeWheel has to cope with a null
        // panel.
        this.displayMainMap(false);
        
        mPanel  = (PzMultiSlidingPanel) findViewById(R.id.footer_sliding_panel);
        wheel   = (SelectionWheel) findViewById(R.id.selectionWheel);
        
        /* Shake event listener */
        mSensorListener = new PzShakeEventListener();
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The same listener is registered again in onResume and unregistered in onStop.
        mSensorManager.registerListener(mSensorListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
            SensorManager.SENSOR_DELAY_UI);
        
        mSensorListener.setOnShakeListener(new PzShakeEventListener.OnShakeListener() {



            public void onShake() {
                // Shakes act only while the ENS list (code 0) is on screen and no earlier shake is
                // still pending.
                if(currentFragment == 0 && !mAlreadyShaked)
                {
                    mAlreadyShaked = true;
                    // Column 0 of each row is read as the ENS id and column 4 as its name.
                    Cursor mCursor = QueryManager.getInstance().getAllENS();
                    if (mCursor != null) {
                    	// An empty cursor skips the whole branch, so no dialog appears and
                    	// mAlreadyShaked stays true until the next onResume.
                    	if (mCursor.moveToFirst()) {
                    		mListENSIds = new ArrayList<Integer>();
                    		mListENSnames = new ArrayList<String>();
	                        do {
	                        	// Only keep the ENS in state 0 or 3
	                        	if (QueryManager.getInstance().getENSState(mCursor.getInt(0)) == 0 ||
	                        			QueryManager.getInstance().getENSState(mCursor.getInt(0)) == 3)
	                        	{
									mListENSIds.add(mCursor.getInt(0));
									mListENSnames.add(mCursor.getString(4));
	                        	}
							} while (mCursor.moveToNext());
	                        if (!mListENSIds.isEmpty()) {
		                        // Math.random() is in [0,1), so the index runs from 0 to size-1;
		                        // for example, with 3 ENS and 0.7, 0.7*3 = 2.1 truncates to 2.
		                        int random = (int)(Math.random() * mListENSIds.size());
		                        Intent i = new Intent(MainActivity.this, ENSActivity.class);
		     					i.putExtra("ens_id", mListENSIds.get(random));
		     					// The extra "ens_shaked" carries the chosen name beside its id,
		     					// which marks the launch as coming from a shake.
		     					i.putExtra("ens_shaked", mListENSnames.get(random));
		     					startActivity(i);
	                        }
	                        else {
	                        	// When no ENS is in state 0 or 3, a dialog that can't be cancelled
	                        	// says so, and its OK button re-arms the shake.
	                        	AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		                        builder.setMessage(getResources().getString(R.string.ens_dialog_shake_message_no_ens))
		                        		.setTitle(getResources().getString(R.string.ens_dialog_shake_title_no_ens))
		                               .setCancelable(false)
		                               .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		                                   public void onClick(DialogInterface dialog, int id) {
		                                       mAlreadyShaked = false;
		                                   }
		                               });
		                        AlertDialog alert = builder.create();
		                        alert.show();
	                        }
                    	}
                    	// The cursor is closed whether or not it had any rows.
                    	mCursor.close();
                    }
                }
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Re-arms shaking, so a return from the ENS screen a shake opened allows another shake.
        mAlreadyShaked = false;
        mSensorManager.registerListener(mSensorListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
            SensorManager.SENSOR_DELAY_UI);
    }
    
    @Override
    public void onStop() {
        // Shake detection is off while the activity is stopped and comes back in onResume.
        mSensorManager.unregisterListener(mSensorListener);
        super.onStop();
    }
	
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
        PzLog.e("OnBackPressed");
        // The back key never calls super, so it never pops fragments. From an agenda detail it
        // returns to the agenda; on every other page it asks whether to exit.
        // The page itself is checked: the detail's own back button pops it without telling us.
        if (!(getCurrentFragment() instanceof AgendaDetailFragment)) {
	        // Yes finishes the activity; No only dismisses the dialog.
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setMessage(R.string.exit)
	               .setCancelable(false)
	               .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                       finish();
	                   }
	               })
	               .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                       dialog.cancel();
	                   }
	               });
	        AlertDialog alert = builder.create();
	        alert.show();
        }
        else {
        	// Puts a new agenda page in place of the detail without adding a back-stack entry.
        	displayMainAgenda(false);
        }
    }
	
	/**
	 * Sets the header's title view directly, and does nothing if that view was not found.
	 */
	public void setTitle(String title) {
        if(mTitle != null) {
            mTitle.setText(title);
        }
    }
	
	/***************************************************
     * UI CHANGES PART START
     ***************************************************/
    
    
	@Override
	public void onPageChangedHeader(String title, int leftIconRes,
			View.OnClickListener leftOnClickListener, boolean leftIsDisplayed,
			int rightIconRes, View.OnClickListener rightOnClickListener,
			boolean rightIsDisplayed) {
		
		// Expects a HeaderFragment under R.id.header; the page's title and both buttons are
		// applied to it.
		HeaderFragment headerFragment = (HeaderFragment) getSupportFragmentManager().findFragmentById(R.id.header);
		headerFragment.setTitle(title);
		headerFragment.setLeftButton(leftIconRes, leftOnClickListener, leftIsDisplayed);
		headerFragment.setRightButton(rightIconRes, rightOnClickListener, rightIsDisplayed);
		
	}
	
	@Override
	public void onPageChangedFooter(int leftIconRes, String leftText,
			View.OnClickListener leftOnClickListener, boolean leftIsDisplayed,
			int rightIconRes, String rightText,
			View.OnClickListener rightOnClickListener, boolean rightIsDisplayed,
			int centerIcon, boolean centerIsDisplayed) {
		
		// The footer is set up the same way: left and right buttons with text and listeners, plus
		// an icon-only center button.
		FooterFragment footerFragment = (FooterFragment) getSupportFragmentManager().findFragmentById(R.id.footer);
		footerFragment.setLeftButton(leftIconRes, leftText, leftOnClickListener, leftIsDisplayed);
		footerFragment.setRightButton(rightIconRes, rightText, rightOnClickListener, rightIsDisplayed);
		footerFragment.setCenterButton(centerIcon, centerIsDisplayed);
		
	}

	@Override
	public void onPageChangedQuickActions(QuickActionWidget grid, QuickActionWidget.OnQuickActionClickListener quickActionListener) {
		HeaderFragment headerFragment = (HeaderFragment) getSupportFragmentManager().findFragmentById(R.id.header);
		// The page's quick-action grid and its click listener are attached to the header.
		headerFragment.setQuickActionGrid(grid, quickActionListener);
	}
	
	@Override
	public void onPageChangedWheel(ArrayList<WheelItem> wheelItem, SelectionWheel.WheelType wheelType) {
		
		// Type is set before data.
		wheel.setType(wheelType);
		wheel.setData(wheelItem);
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.main_content);
		// The current page becomes the wheel listener only if it implements
		// SelectionWheelListener; otherwise the listener set earlier stays in place.
		if (f instanceof SelectionWheelListener) {
			wheel.setListener((SelectionWheelListener)f);
			PzLog.e("Fragment attached to wheel");
		}
	} 
	
	/***************************************************
     * UI CHANGES PART END
     ***************************************************/
	
	/**
	 * Display the tutorial activity from bottom of the screen
	 */
	public void displayTutorial(boolean addToBackStack) {

		// replace the current activity by the tutorial one
		Intent i = new Intent(this, TutorialActivity.class);
		// Starts the tutorial with "is_transitionnal" false and a grow-from-bottom animation; the
		// back stack is not involved.
		i.putExtra("is_transitionnal", false);
		startActivity(i);
		overridePendingTransition(R.anim.activity_grow_from_bottom_enter, R.anim.activity_grow_from_bottom_exit);
		
	}
	
	/**
	 * Display the ENS fragment list
	 */
	public void displayENSList(boolean addToBackStack) {
		
		// If we're not in this fragment, change
		Fragment current = getCurrentFragment();
		if (current == null || !(current instanceof ENSListFragment)) {
			// currentFragment changes only when a new list page is swapped in, so it keeps its
			// value if the list is already showing.
			currentFragment = 0;
			switchFragment(new ENSListFragment(), addToBackStack, null);
			// Tracking
			TrackingUtils.trackPage("/home/ens");
		}
	}

	/**
	 * Display the main MAP fragment
	 */
	public void displayMainMap(boolean addToBackStack) {

		// If we're not in this fragment, change
		Fragment current = getCurrentFragment();
		// Set even when no switch is needed: a recreated activity finds its map page restored.
		currentFragment = 1;
		if (current == null || !(current instanceof MapFragment)) {
			
			// A new MapFragment is created only when the map is not already the page.
			switchFragment(new MapFragment(), addToBackStack, null);
			
			// Tracking
			TrackingUtils.trackPage("/home/map");
		}
	}
	
	/**
	 * Display the main AGENDA fragment
	 */
	public void displayMainAgenda(boolean addToBackStack) {

		// If we're not in this fragment, change
		Fragment current = getCurrentFragment();
		if (current == null || !(current instanceof MainAgendaFragment)) {
			
			// Set only when switching, as for the ENS list.
			currentFragment = 2;
			switchFragment(new MainAgendaFragment(), addToBackStack, null);
			// Tracking
			TrackingUtils.trackPage("/home/agenda");
			
		}
	}
	
	/**
	 * Display the credits activity from bottom of the screen
	 */
	public void displayCredits(boolean addToBackStack) {
		

		// replace the current activity by the credits one
		Intent i = new Intent(this, CreditsActivity.class);
		startActivity(i);		
		overridePendingTransition(R.anim.activity_grow_from_bottom_enter, R.anim.activity_grow_from_bottom_exit);
		
	}
	
	/**
	 * Display the ENS detail activity for the given ENS
	 */
	public void displayENSDetail(int ensID, String ensName) {
		
		
		// The tracking path takes the id and name as positional arguments; for id 12 and name
		// "Lac" the pattern gives "/home/ens/12-Lac".
		TrackingUtils.trackPage("/home/ens/%1$s-%2$s", String.valueOf(ensID), ensName);
		Intent i = new Intent(this, ENSActivity.class);
		// Unlike a shake, this launch carries no "ens_shaked" extra.
		i.putExtra("ens_id", ensID);
		startActivity(i);
	}

	/**
	 * Display the AGENDA detail fragment for the given agenda
	 */
	public void displayAgendaDetail(int agendaID, String agendaName, boolean addToBackStack) {
		
		TrackingUtils.trackPage("/home/agenda/%1$s-%2$s", String.valueOf(agendaID), agendaName);
		
		// No check against the current page: each call builds a new detail fragment.
		Fragment agendaDetailFragment = new AgendaDetailFragment();
		Bundle args = new Bundle();
		args.putInt("agenda_id", agendaID);
		// "from_mainList" tells the detail page it was opened from the main agenda list.
		args.putBoolean("from_mainList", true);
		agendaDetailFragment.setArguments(args);
		
		switchFragment(agendaDetailFragment, addToBackStack, null);
		
		// Set after the transaction is queued; onBackPressed tests the page itself, not this code.
		currentFragment = 3;
	}
	
	
	/**
	 * Display the newsletter popup
	 */
	public void displayNewsletterPopup() {
		// The popup is shown over this activity with a null second argument.
		UtilPopup.displayNewsletterPopup(this, null);
	}
	
	/**
	 * This method will close the wheel, then switch the current fragment
	 * with the new provided fragment object
	 * 
	 * @param fragment Fragment object to put as main view
	 */
	private void switchFragment(Fragment fragment, boolean addToBackStack, String transactionName) {
		
		// close wheel if it's open
		closeWheel();
								
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// replace drops whatever was in main_content; with addToBackStack the old page comes back
		// when the back stack is popped.
		transaction.replace(R.id.main_content, fragment);
		if (addToBackStack) {
			transaction.addToBackStack(transactionName);
		}
		// commit only schedules the transaction, so getCurrentFragment called right after can
		// still return the old page.
		transaction.commit();
	}
	
	/**
	 * Return the page header
	 */
	public HeaderFragment getHeader() {
		// Same lookup as the header callbacks use; the cast expects R.id.header to hold a
		// HeaderFragment.
		return (HeaderFragment) getSupportFragmentManager().findFragmentById(R.id.header);
	}
	
	/**
	 * Toggle the footer visibility
	 * 
	 * @param show
	 */
	public void showFooter(boolean show) {
		
		// Show and hide are applied through one committed transaction on the footer fragment.
		Fragment footerFragement = getSupportFragmentManager().findFragmentById(R.id.footer);
		FragmentTransaction ft =  getSupportFragmentManager().beginTransaction();
		if (show) {
			ft.show(footerFragement);
		}
		else {
			ft.hide(footerFragement);
		}
		ft.commit();
	}
	
	/**
	 * Fix the wheel
	 */
	public void fixWheel() {
		PzLog.e("FixWheel");
		// The panel is hidden and made non-focusable while it opens, and the listener restores
		// both once it closes.
		mPanel.setVisibility(View.INVISIBLE);
		mPanel.setFocusable(false);
		mPanel.setFocusableInTouchMode(false);
		mPanel.setOnPanelListener(new PzMultiSlidingPanel.OnPanelListener() {
			public void onPanelOpened(PzMultiSlidingPanel panel) {
				PzLog.e("Opened");
				
				// Start timer to close the panel after 2 seconds
                updateHandler.removeCallbacks(mUpdateTimeTask);
                // Removing first keeps a single pending close, so opening again resets the 2000 ms
                // countdown instead of stacking closes.
                updateHandler.postDelayed(mUpdateTimeTask, 2000);
                TrackingUtils.trackPage("/wheel");
				
			}
			public void onPanelClosed(PzMultiSlidingPanel panel) {
				mPanel.setVisibility(View.VISIBLE);
				mPanel.setFocusable(true);
				mPanel.setFocusableInTouchMode(true);
				PzLog.e("Closed");
				// The listener removes itself on the first close, so later manual opens don't
				// start the auto-close timer.
				mPanel.setOnPanelListener(null);
			}
		});
		// Opening the panel fires onPanelOpened, which starts the timer above.
		mPanel.setOpen(true, false);
	}
	
	/**
     * Close the wheel panel if open
     */
    private void closeWheel() {
		// mPanel is still null when switchFragment runs from onCreate before the panel lookup.
		if (mPanel != null && mPanel.isOpen()) {
			mPanel.setOpen(false, true);
		}
	}
    
    /**
     * Lets other components post UpdateService results to this activity; the wheel close timer
     * also runs on it.
     */
    public Handler getUpdateHandler() {
		return updateHandler;
	}
    
    /**
     * Share the application
     */
    public void shareApplication() {
       
        TrackingUtils.trackPage("/share");
         
        // Choice indexes follow the order of the share_type array: 0 opens the Facebook share
        // dialog, 1 opens mail, and any other index does nothing.
        final CharSequence[] items = getResources().getStringArray(R.array.share_type);
                         AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                         builder.setTitle(R.string.share_application_title);
                         builder.setItems(items, new DialogInterface.OnClickListener() {
                             public void onClick(DialogInterface dialog, int item) {
                                 if (item == 0) {
                                     //Facebook share
                                     UtilFacebook.getInstance().showShareDialog(
                                         UtilFacebook.ShareTypes.APPLICATION, MainActivity.this, null);
                                 } else if (item == 1) {
                                     //Mail share
                                     String subject = getString(R.string.share_app_mail_subject);
                                     String description = getString(R.string.share_app_mail_description);
                                     // Sent with no recipient, using the shared subject and
                                     // description strings and the share title resource.
                                     PzMail.sendMail(MainActivity.this, null, subject, description,
                                         R.string.share_application_title);
                                 }
                             }
                         });

        AlertDialog alert = builder.create();
        alert.show();

    }

	/**
	 * The page now in main_content, or null before the first transaction has run.
	 */
	public Fragment getCurrentFragment() {
		return getSupportFragmentManager().findFragmentById(R.id.main_content);
	}
	
	/**
     * Called at activity creation to search for a google form to answer
     */
    private void searchForForm() {

        // Built with the application context; results come back through onDownloadSuccess.
        FormPaginatedGetRequest request = new FormPaginatedGetRequest(this
                .getApplicationContext()) {

            @Override
            public void onDownloadSuccess(JSONObject response) {
                super.onDownloadSuccess(response);

                // processResponse may return null, which means no form is offered.
                List<GoogleForm> formsToDisplay = this.processResponse(response);
                if (formsToDisplay != null) {
                    for (GoogleForm form : formsToDisplay) {
                        // Each form that passes canBeShown gets its own dialog, so several
                        // showable forms open several stacked dialogs.
                        if (form.canBeShown(MainActivity.this.getApplicationContext())) {
                            // Copied to finals so the button listeners below can capture them.
                            final String formURL = form.getUrl();
                            final String formID = form.getId();

                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setMessage(R.string.google_form_message).setTitle(
                                R.string.google_form_title).setCancelable(false).setPositiveButton(
                                R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Opens the form page with the form URL as the EXTRA_URL
                                        // extra.
                                        startActivity(new Intent(MainActivity.this, FormActivity.class)
                                                .putExtra(FormActivity.EXTRA_URL, formURL));
                                        // We don't want to search for this form
                                        // once again
                                        GoogleForm.storeAnsweredForm(MainActivity.this
                                                .getApplicationContext(), formID);
                                    }
                                }).setNegativeButton(R.string.no,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        // We don't want to search for this form
                                        // once again
                                        GoogleForm.storeAnsweredForm(MainActivity.this.getApplicationContext(), formID);
                                    }
                                });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                }
            }

        };

        // Launch http request
        HTTPDownloader.execute(request);
    }


}

package fr.cg64.nature64.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.google.android.c2dm.C2DMessaging;
import com.ralrilix.framework.data.PzPreferencesManager;
import com.ralrilix.framework.data.PzWebService;
import com.ralrilix.framework.network.engine.HTTPDownloader;
import com.ralrilix.framework.platform.activity.SplashActivity.Advertisement;
import com.ralrilix.framework.utils.PzAndroidSystem;
import com.ralrilix.framework.utils.PzDate;
import com.ralrilix.framework.utils.PzLog;

import fr.cg64.nature64.R;
import fr.cg64.nature64.c2dm.C2DMReceiver;
import fr.cg64.nature64.data.UpdateService;
import fr.cg64.nature64.network.AdvertisementPaginatedGetRequest;
import fr.cg64.nature64.utils.TrackingUtils;
import fr.cg64.nature64.utils.UrlProvider;

import org.json.JSONObject;

/**
 * Splash screen activity. Displays an advertisement for the delay given by the advertisement, launches the update service and asks the user to enable or disable push notifications.
 *
 */
public class SplashActivity extends Activity {
	
	/**
	 * Intent extra key. A non-zero int value clears pending push notifications before the splash
	 * is shown.
	 */
	public static final String RESET_NOTIFICATION_COUNTER = "reset_notification_counter";
	
	/**
	 * The next screen opens only when both flags are true: mLoadingCompleted is set by
	 * updateHandler, mAdvertismentDisplayed by the ad timers.
	 */
	private boolean mLoadingCompleted = false;
	
	private boolean mAdvertismentDisplayed = false;
	
	private ViewAnimator mSwitcher = null;
	
	
	
	/**
	 * Ad lifecycle held in status: UNDEFINED, then LOADING when the 2 s timer starts, then OK or
	 * ERROR once the image request answers, then SHOWING.
	 */
	private static final int AD_ERROR = 0;
	private static final int AD_LOADING = 1;
	private static final int AD_OK = 2;
	private static final int AD_SHOWING = 3;
	private static final int AD_UNDEFINED = -1;
	
	private int status = AD_UNDEFINED;
	
	private Advertisement ad;
	
	Handler handler = new Handler();
	private AQuery aq;
	private boolean alreadyLaunched;

	/**
	 * Runs after the ad's own delay. It marks the ad as done and, if loading already finished,
	 * puts the splash drawable back in place of the ad and moves on.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		@Override
		public void run() {
			mAdvertismentDisplayed = true;
			PzLog.e("ADVERTISEMENT DISPLAYED");
			if(mLoadingCompleted) {
				aq.image(getResources().getDrawable(R.drawable.splash));
				goToNextScreen(!alreadyLaunched);
			}
		}
	};
	
	/**
	 * Runs 2 s after start. The ad is shown only if its image has loaded. Otherwise the ad counts
	 * as displayed, and the update result decides when to move on (now, if it came already).
	 */
	private Runnable mDisplayAdTask = new Runnable() {
		@Override
		public void run() {
			PzLog.e("Ad: timer done");
			if (status == AD_OK) {
				showAd();
			} else {
				mAdvertismentDisplayed = true;
				if (mLoadingCompleted && status != AD_SHOWING) goToNextScreen(!alreadyLaunched);
			}
		}
	};
	
	/**
	 * Listener called when the push notifications message is answered negatively
	 */
	private DialogInterface.OnClickListener noClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
			launchUpdateService();
			// The timer starts only once the user answers, so on first launch the 2 s wait and the
			// update begin after the dialog closes.
			splashHandler.removeCallbacks(mDisplayAdTask);
			splashHandler.postDelayed(mDisplayAdTask, 2000);
			status = AD_LOADING;
		}
	};

	/**
	 * Listener called when the push notifications message is answered positively
	 */
	private DialogInterface.OnClickListener yesClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {

			// registering Device
			if (!C2DMessaging.isGoogleRegistered(getApplicationContext())) {
				PzLog.d("C2DM: Device not registered for push");
				
				C2DMessaging.register(SplashActivity.this, "push-sender@mail.example");					
			} else {
				PzLog.d("C2DM: Device already registered for push");
			}
			
			launchUpdateService();

			splashHandler.removeCallbacks(mDisplayAdTask);
			splashHandler.postDelayed(mDisplayAdTask, 2000);
			status = AD_LOADING;
			
		}
	};

	/**
	 * Used only to post mDisplayAdTask. removeCallbacks before each postDelayed keeps at most one
	 * pending timer.
	 */
	private Handler splashHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	

	
	/**
	 * Receives replies from UpdateService through the Messenger built in launchUpdateService.
	 * Every outcome but the exit dialog marks loading as completed.
	 */
	private Handler updateHandler = new Handler() {


		@Override
		public void handleMessage(Message msg) {
			boolean showTutorial = true;
			switch (msg.what) {
			// Update succeeded: store the first-launch flag so later launches skip the push dialog
			// and the tutorial. The field alreadyLaunched itself is read once in onCreate and
			// stays unchanged for this run.
			case UpdateService.UPDATE_OK:
				if(!alreadyLaunched){
					PzPreferencesManager.getInstance().addPreference("alreadyLaunched", Boolean.class, true);
				}
				break;
			case UpdateService.UPDATE_NOK:
				PzLog.e("Error UPDATE NOK");
				break;
			// No connection. The exit dialog is shown only if no ENS list was ever stored, i.e.
			// the "updatedENS" preference is absent.
			case UpdateService.CONNECTION_ERROR:
				PzLog.e("Error while updating ENS list: no connection");
				// if the ENS list hasn't been downloaded already, show the exit dialog
				String lastENSListUpdate = (String) PzPreferencesManager.getInstance().getPreference("updatedENS", String.class, null);
				if(lastENSListUpdate == null){
					// We have to warn the user that the list could not be loaded because of the network error
					AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
					builder.setMessage(R.string.splash_network_error)
					.setCancelable(false)
					.setPositiveButton(R.string.exit_application, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Close the application
							finish();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
					// The splash stays under the exit dialog: loading is not completed.
					return;
				}
				break;
			default:
				break;
			}
			mLoadingCompleted = true;
			PzLog.d("LOADING COMPLETED");
			if (mAdvertismentDisplayed) {
				// showTutorial is always true, so the tutorial opens exactly when this is the
				// first launch.
				goToNextScreen(!alreadyLaunched ? showTutorial : false);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TrackingUtils.initTracker(getApplicationContext());
		
		if (getIntent().getIntExtra(RESET_NOTIFICATION_COUNTER, 0) != 0) {
			if (C2DMReceiver.getInstance() != null) {
				C2DMReceiver.getInstance().clearNotifications();
			}
		}
		
		setContentView(R.layout.splash);
		aq = new AQuery(this);
		
		mSwitcher = (ViewAnimator) findViewById(R.id.splash_screen_switcher);
		mSwitcher.setInAnimation(this, R.anim.fade_in);
		mSwitcher.setOutAnimation(this, R.anim.fade_out);
		
		TextView version = (TextView) findViewById(R.id.version);
		version.setText("Version " + PzAndroidSystem.getApplicationVersion(this));

		alreadyLaunched = (Boolean) PzPreferencesManager.getInstance().getPreference("alreadyLaunched", Boolean.class, false);
		
		/* checking boolean to disable push notifications on older Android versions (pre-Froyo) */
		if (PzAndroidSystem.getAndroidVersion() >= Build.VERSION_CODES.FROYO) {
			String mAndroidUDID = PzAndroidSystem.getAndroidUdid(this);
			String registrationID = C2DMessaging.getRegistrationId(this);

			// Setting REGISTRATION_URL and UNREGISTRATION_URL
			PzWebService.REGISTRATION_URL = PzWebService.DOMAIN_WS + "android/notify.json?noenc" + "&udid=" + mAndroidUDID + "&token=" + registrationID;
			PzWebService.UNREGISTRATION_URL = PzWebService.DOMAIN_WS + "android/unnotify.json?noenc" + "&udid=" + mAndroidUDID + "&token=" + registrationID;

			// registering Device
			if (!C2DMessaging.isGoogleRegistered(getApplicationContext())) {
				PzLog.d("C2DM: Device not registered for push");
			} else {
				PzLog.d("C2DM: Device already registered for push");
			}
			// The push question is asked only on first launch. Its listeners start the update and
			// the ad timer.
			if (!alreadyLaunched) {
				showPushDialog();
			} else {
				splashHandler.removeCallbacks(mDisplayAdTask);
				splashHandler.postDelayed(mDisplayAdTask, 2000);
				status = AD_LOADING;
				launchUpdateService();
			}
		} else {
			PzLog.d("C2DM: Android version < 2.2 -> Disabling push notifications");
			splashHandler.removeCallbacks(mDisplayAdTask);
			splashHandler.postDelayed(mDisplayAdTask, 2000);
			status = AD_LOADING;
			launchUpdateService();
		}
			
			
		// Fetches the advertisement alongside the update. The image callback calls showAd
		// directly once the image has loaded, without waiting for the 2 s timer.
		AdvertisementPaginatedGetRequest request = new AdvertisementPaginatedGetRequest(getApplicationContext()) { 
		
			@Override
			public void onDownloadSuccess(JSONObject response){
				super.onDownloadSuccess(response);
				parseAdvert(response);
				String imageUrl = UrlProvider.getThumbnail(ad.getBestImage(), "");
				aq.id(R.id.advert_screen).image(imageUrl, true, true, 0, 0, new BitmapAjaxCallback() {

					@Override
					public void failure(int code, String message) {
						super.failure(code, message);
						SplashActivity.this.status = AD_ERROR;
						PzLog.e("Ad: error");
					}
					
					@Override
					public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
						PzLog.e("Ad: loading OK");
						// A null bitmap counts as an error: the ad is not shown, and the 2 s timer
						// moves on.
						SplashActivity.this.status = bm == null ? AD_ERROR : AD_OK;
						if (bm != null) showAd();
					}

				});
			}
		};
		
		HTTPDownloader.execute(request);
	}

	@Override
	public void onStart() {
		super.onStart();
		TrackingUtils.trackFirstLaunch(getApplicationContext());
	}
	
	/**
	 * Moves on to the main activity or to the tutorial
	 * 
	 */
	private void goToNextScreen(boolean displayTutorial) {
		if (isFinishing()) return;
		Intent intent;
		if (displayTutorial) {
			intent = new Intent(getBaseContext(), TutorialActivity.class);
			intent.putExtra(TutorialActivity.EXTRA_IS_TRANSITIONNAL, true);
		} else {
			intent = new Intent(getBaseContext(), MainActivity.class);
		}
		startActivity(intent);
		finish();
	}
	

	
	/**
	 * Launches the update service
	 * 
	 */
	private void launchUpdateService() {
		Intent updateIntent = new Intent(this, UpdateService.class);
		updateIntent.putExtra("com.ralrilix.framework.network.EXTRA_MESSENGER", new Messenger(updateHandler));
		startService(updateIntent);
	}
	
	/**
	 * Displays the message to ask the user if he wants to enable or disable push notifications
	 * 
	 */	
	private void showPushDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.notification_dialog_title);
		builder.setMessage(R.string.notification_dialog_message);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.yes, yesClickListener);
		builder.setNegativeButton(R.string.no, noClickListener);

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Fills ad from the "data" object. If "data" is absent, ad keeps default field values. A
	 * missing or empty "delay" counts as 0. The translated image is looked up under the key held
	 * in R.string.lang; without it the default image is used.
	 */
	private void parseAdvert(JSONObject response) {
		ad = new Advertisement();
		JSONObject data = response.optJSONObject("data");
		if (data != null) {
			ad.setDelay((float) data.optDouble("delay", 0));
			ad.setStartDate(data.optString("start_date"));
			ad.setEndDate(data.optString("end_date"));
			ad.setDefaultImage(data.optString("image", null));
			
			JSONObject translationObject = data.optJSONObject("Translation");
			if (translationObject != null) {
				JSONObject adObject = translationObject.optJSONObject(getString(R.string.lang));
				if (adObject != null) {
					ad.setTranslatedImage(adObject.optString("image", null));
				}
			}
		}
	}
	
	/**
	 * ad is set by parseAdvert before status can become AD_OK, so it is non-null here. Outside the
	 * start/end dates the ad counts as displayed at once.
	 */
	private void showAd() {
		if (PzDate.isTodayBetweenDates(ad.getStartDate(), ad.getEndDate())) {
			PzLog.e("Ad: showing image");
			status = AD_SHOWING;
			
			aq.id(R.id.advert_screen).image(UrlProvider.getThumbnail(ad.getBestImage(), ""), false, true, 0, R.drawable.ic_launcher, null, AQuery.FADE_IN);
			// The delay is in seconds: 2.5 gives 2500 ms.
			handler.postDelayed(mUpdateTimeTask, (long)(ad.getDelay() * 1000));
		} else {
			mAdvertismentDisplayed = true;
			if (mLoadingCompleted) goToNextScreen(!alreadyLaunched);
		}	
	}

}

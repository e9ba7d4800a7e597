package com.ralrilix.framework.platform.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.ralrilix.framework.R;
import com.ralrilix.framework.utils.PzDate;
import com.ralrilix.framework.utils.PzIntent;
import com.ralrilix.framework.utils.PzLog;
import com.ralrilix.framework.utils.PzString;

import org.json.JSONObject;

/**
 * Extend this Activity to get advertisement display functionality.
 * In the child configure() must be set: 
 * urlSplashAd - to get advertisement json, 
 * layoutRes - to set layout,
 * advertRes - to assign ImageView to display advertisement image
 * The child implements showMainActivity(), which is called when the splash is finished.
 */
public abstract class SplashActivity extends Activity {
	
	/**
	 * Read once in onCreate. When false, no request is sent, status stays AD_UNDEFINED and the
	 * timer always goes straight to showMainActivity().
	 */
	public static boolean AD_ENABLED = false;
	
	protected static final int AD_UNDEFINED = -1;
	protected static final int AD_ERROR = 0;
	protected static final int AD_LOADING = 1;
	protected static final int AD_OK = 2;
	
	/**
	 * Starts as AD_UNDEFINED. Only AD_OK makes the timer show the advert; AD_LOADING leaves the
	 * rest to the callback, and every other value leads to the main activity.
	 */
	protected int status = AD_UNDEFINED;
	
	protected boolean adTimerDone = false;
	/**
	 * Minimum splash time in milliseconds before the timer task runs.
	 */
	protected int SHOW_MAIN_MENU_AFTER = 3000;
	
	protected String baseUrl = null;
	protected String urlSplashAd = null;

	protected AQuery aq;	
	protected Advertisement ad;
		
	protected int layoutRes = -1;
	protected int advertRes = -1;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configure();
        // Runs after configure() so the subclass values are visible, and throws before
        // setContentView() if any required value is missing.
        checkConfiguration();
        
        setContentView(layoutRes);
        aq = new AQuery(this);
        
        if (AD_ENABLED){
        	status = AD_LOADING;
        	// AQuery finds the callback by name, so jsonCallback must stay public with this exact
        	// name and signature.
        	aq.ajax(urlSplashAd, JSONObject.class, this, "jsonCallback");
        }

        // The timer starts whether or not a request was sent. Whichever finishes second, the timer
        // or the callback, shows the advert.
        handler.postDelayed(showMainActivityTask, SHOW_MAIN_MENU_AFTER);
    }

	@Override
	protected void onDestroy() {
		// A splash closed before its timer or its advert's delay opens no main activity
		handler.removeCallbacks(showMainActivityTask);
		handler.removeCallbacks(showMainMenuTask);
		super.onDestroy();
	}

	/**
	 * Called in onCreate before the layout is set
	 * use to configure advertisement url, base url and layout resources
	 */
	protected abstract void configure();
	
	/**
	 * Checks that the advertisement url and the layout resources are set
	 */
	private void checkConfiguration(){		
		if (urlSplashAd == null){
			throw new IllegalStateException("url_splash_ad should be set in SplashActivity.configure()");
		}
		if (layoutRes == -1){
			throw new IllegalStateException("layoutRes should be set in SplashActivity.configure()");
		}
		if (advertRes == -1){
			throw new IllegalStateException("advertRes should be set in SplashActivity.configure()");
		}		
	}
	
	/**
	 * Uses as final command to show main activity
	 */
	protected abstract void showMainActivity();

	/**
	 * AjaxCallback on advertisement json receive
	 * @param url
	 * @param json
	 * @param status
	 */
	public void jsonCallback(String url, JSONObject json, AjaxStatus status) {
		if(json != null){
			PzLog.d("Splash", json.toString());
			parseAdvert(json);
			// Set even when the response had no "data" object. In that case ad stays null and
			// showAd() falls through to showMainActivity().
			this.status = AD_OK;
			// The timer already ran and, the advert still loading, left it to this callback to
			// show.
			if (adTimerDone) showAd();			
		} else {
			// If the timer already ran, it waited for this answer: the main activity follows now.
			this.status = AD_ERROR;
			PzLog.e("Ad: error");
			if (adTimerDone) showMainActivity();
		}
	}
	
	/**
	 * Parse given json advertisement data to object Advertisement
	 * @param response
	 */
	private void parseAdvert(JSONObject response) {
		JSONObject data = response.optJSONObject("data");
		if (data != null) {
			ad = new Advertisement();
			// A missing or empty delay counts as 0, so the advert shows for the 3 s minimum
			ad.setDelay((float) data.optDouble("delay", 0));
			ad.setStartDate(data.optString("start_date"));
			ad.setEndDate(data.optString("end_date"));
			ad.setUrl(data.optString("url"));
			// Defaults to null when absent, so getBestImage() can tell that no image was given.
			ad.setDefaultImage(data.optString("image", null));
			
			// get translated images if any
			JSONObject translationObject = data.optJSONObject("Translation");
			if (translationObject != null){
				// The key is the app's own R.string.lang value, which picks the image for the
				// current language.
				JSONObject adObject = translationObject.optJSONObject(getString(R.string.lang));
				if (adObject != null){
					ad.setTranslatedImage(adObject.optString("image", null));
				}
			}
		}
	}
	
	Handler handler = new Handler();
	
	/**
	 * Runnable task that sets flag that timer is finished 
	 * and shows advertisement only if it is ready, leaves it to the callback while it is loading,
	 * otherwise just turn to main menu
	 * NB do NOT call this when you callback that advertisement is ready, you should check first if timeout already done
	 */
	Runnable showMainActivityTask = new Runnable() {		
		@Override
		public void run() {
			// Set before checking status, so a callback that arrives later knows it must show the
			// advert itself.
			adTimerDone = true;
			PzLog.e("Ad: timer done");
			if (status == AD_OK) 
				showAd();
			else if (status != AD_LOADING)
				showMainActivity();
		}
	};

	/**
	 * Moves to main menu once the advertisement has been shown
	 */
	Runnable showMainMenuTask = new Runnable() {		
		@Override
		public void run() {
			showMainActivity();
		}
	};
	
	/**
	 * Check dates, if ok - set advert to screen, otherwise turn to main activity
	 */
	private void showAd() {
		if (ad != null && PzDate.isTodayBetweenDates(ad.getStartDate(), ad.getEndDate())){
			PzLog.e("Ad: showing image");
			// A delay of 1.5 gives 3000 ms and a delay of 5 gives 5000 ms before the main
			// activity.
			aq.id(advertRes).clicked(onAdClick)
					.image(baseUrl + ad.getBestImage(), false, true, 0, AQuery.INVISIBLE, null, AQuery.FADE_IN);
			// delay from json is in seconds, at least 3 seconds
			handler.postDelayed(showMainMenuTask, Math.max(3000, (long)(ad.getDelay() * 1000)));
		}
		else {
			showMainActivity();
		}
	}

	/**
	 * On advert click - open advertisement url in browser
	 */
	protected View.OnClickListener onAdClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clicks do nothing when the advert has no usable url.
			if (ad != null && !PzString.isEmptyOrNullOrStringNull(ad.getUrl())){
				PzIntent.showInBrowser(SplashActivity.this, ad.getUrl());
			}
		}
	};
	
	/**
	 * 	Class that keeps advertisement data parsed from json 
	 *  (static: the application's own splash uses it too)
	 */
	public static class Advertisement {
		private String url;
		private float delay;
		private String startDate;
		private String endDate;
		private String defaultImage;
		private String translatedImage;
		private Bitmap bitmap;		
		
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public float getDelay() {
			return delay;
		}
		public void setDelay(float delay) {
			this.delay = delay;
		}
		public String getStartDate() {
			return startDate;
		}
		public void setStartDate(String startDate) {
			this.startDate = startDate;
		}
		public String getEndDate() {
			return endDate;
		}
		public void setEndDate(String endDate) {
			this.endDate = endDate;
		}
		public String getDefaultImage() {
			return defaultImage;
		}
		public void setDefaultImage(String defaultImage) {
			this.defaultImage = defaultImage;
		}
		public String getTranslatedImage() {
			return translatedImage;
		}
		public void setTranslatedImage(String translatedImage) {
			this.translatedImage = translatedImage;
		}
		/**
		 * The translated image wins whenever it is non-null; otherwise the default image is used,
		 * which may be null.
		 */
		public String getBestImage(){
			return (translatedImage != null) ? 
					translatedImage : defaultImage;
		}
		public Bitmap getBitmap() {
			return bitmap;
		}
		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}
	}
}

/*
 * Provides the Google Play side of the platform handler: Play Games, Firebase remote config,
 * Google Analytics and an app-status check. Play Games work runs only when params has "gplus", and
 * Firebase config only when it has "firebase"; params is inherited from PlatformHandler. The
 * analytics tracker exists only after initAnalytics, and the status checker only after storeData,
 * so methods called earlier skip those steps. Once a checker exists, each onStart triggers an
 * asynchronous status check. Its callback posts to the UI thread, and onCreate opens the store
 * listing and finishes the activity when isEnabled() is true.
 */
package app.gameservices;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zenvira.library.GameServices;
import com.zenvira.library.Logger;

import java.util.Map;

/**
 * Implementation of platform specific code for Google Play.
 */
public class GooglePlatform extends PlatformHandler {

	/**
	 * Private handler responsible for checking the app status. If the app is
	 * disabled, we instruct the program to redirect to the google play store.
	 */
	private AppStatusChecker appStatus = null;
	
	/**
	 * Stays null until initAnalytics runs; every GA send method checks it before use.
	 */
	private Tracker analyticsTracker;
	private String appId = "";
	/**
	 * Sent as the transaction affiliation. It keeps this default unless initAnalytics finds a
	 * "store" param.
	 */
	private String storeName = "iap";

	/**
	 * Direct the user to the play store if the app is disabled.
	 * 
	 * @param activity
	 */
	private void checkAppDisabled(Activity activity)
	{
		// If the app is disabled, redirect to the play store and finish the activity.
		onCreate(activity);
	}
	
	private void postCheckAppDisabled(final Activity activity, int error)
	{
		// Posts to the UI thread so the redirect and finish run there, whichever thread delivers
		// the status callback.
		activity.runOnUiThread(() -> checkAppDisabled(activity));		
	}
	
	@Override
	public void onCreate(final Activity activity)	
	{
		// When a checker exists, isEnabled() is true only for status 561, the disabled marker.
		if (isEnabled()) {
			Logger.info("GooglePlatformHelper", "App has been disabled. Redirecting to play store...");
			appStatus.openStoreListing(activity);
			activity.finish();
		}
	}
	
	@Override
	public void initSocialPhotos()
	{
		super.initSocialPhotos();
		// Keys are checked in order, so "small" wins: params holding both "small" and "tablet" get
		// 32/256, and params with none of the keys get 64/512. In every case the photo is eight
		// times the thumbnail.
		if ( params.containsKey("small") ) {
			GPlusHelper.thumbnailSize = 32;
			GPlusHelper.photoSize = 256;
		} else if ( params.containsKey("tablet") || params.containsKey("large") ) {
			GPlusHelper.thumbnailSize = 128;
			GPlusHelper.photoSize = 1024;
		} else {
			GPlusHelper.thumbnailSize = 64;
			GPlusHelper.photoSize = 512;
		}
	}
	
	@Override
	public void onRestart(final Activity activity)
	{
		// No checker exists until storeData has run, so the status check is skipped before then.
		if (appStatus == null) {
			return;
		}

		appStatus.checkStatus(error -> postCheckAppDisabled(activity, error));
	}
	
	@Override
	public String containerStringForKey(Context context, String key)
	{
		// Without the "firebase" param the lookup is skipped. A missing key also yields "" through
		// the default argument.
		if ( params.containsKey("firebase") == false ) {
			return "";
		}
		
		String id = FirebaseConfig.getInstance( context ).getString(key, "");
		return id;
	}
	
	@Override
	public void initApp(final Activity activity, final Map map)
	{
		super.initApp(activity, map);
		// Play Games setup happens only with the "gplus" param. The same key gates resume, start,
		// stop and activity results below.
		if ( params.containsKey("gplus") ) {
			// The helper's account name is taken from the "appStoreUrl" param.
			GPlusHelper.accountName = (String) params.get("appStoreUrl");
			
			// See if we can create or use an account.
			GPlusHelper.getInstance().setup(activity);
		}
	}
	
    @Override
    public boolean isEnabled() {
    	
    	// Without a checker, the base class decides.
    	if (appStatus == null) {
    		return super.isEnabled();
    	}
    	
    	// Status 561 marks the app as disabled.
    	return appStatus.getStatus() == 561;
    }
    
	private static void onConfigOpened(final PlatformCallback callback, boolean success)
	{
		Logger.info("GooglePlatformHelper", "Firebase - Remote Config container opened: " + success);
		// The callback may be null, in which case only the log line is written.
		if ( callback != null ) {
			callback.onComplete();
		}		
	}

	@Override
	public void initFirebase(Context context, final PlatformCallback callback)
	{
		// When params or its "firebase" value is null, nothing is initialized and the callback is
		// never invoked.
		if ( this.params != null && this.params.get("firebase") != null ) {
			// Messaging is turned on only by the presence of the "firebaseMessaging" key.
			FirebaseUtils.initialize(context, this.params.containsKey("firebaseMessaging"), false);
			FirebaseConfig firebaseConfig = FirebaseConfig.getInstance(context);
			firebaseConfig.setDebugMode(false);
			firebaseConfig.open((success) -> onConfigOpened(callback, success));
		}
	}

	@Override
	public void initGameServices(final Activity activity, GameServices listener)
	{
		super.initGameServices(activity, listener);
		if ( params.containsKey("gameMatchProtocol") ) {
			// The value must be a String holding an integer; otherwise the cast or parseInt throws
			// before the adapter is installed.
			GPlusHelper.setPageLimit( Integer.parseInt( (String)params.get("gameMatchProtocol") ) );
		}
		
		//IMPORTANT!!! Set our platform handler.
		listener.setPlatformEntry( new GPlusPlatformAdapter() );
	}
	
	@Override
	public void initAnalytics(Context context, String userId) 
	{
		super.initAnalytics(context, userId);
		Logger.info("GooglePlatformHelper", "Java::initAnalytics - id:" + userId);
		appId = userId;
    	// The userId doubles as the tracker id. A repeat call replaces the earlier tracker.
    	analyticsTracker = GoogleAnalytics.getInstance(context).newTracker(appId);
    	
    	if (params.containsKey("ads")) {
    		// Advertising-id collection is enabled by the mere presence of "ads".
    		analyticsTracker.enableAdvertisingIdCollection(true);
    	}
    	if (params.containsKey("store")) {
    		storeName = (String)params.get("store");
    	}

		// Report uncaught exceptions through the analytics tracker.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionReporter(analyticsTracker, Thread.getDefaultUncaughtExceptionHandler(), context));
	}
    
	@Override
	public void storeData(Context context, String key, byte[] data)
	{		
		if (appStatus == null) {
			// Only the first call configures the checker; later calls with other key or data are
			// ignored.
			AppStatusChecker.configure(key, data);
			appStatus = AppStatusChecker.getInstance(context);
			appStatus.setEnabled(true);
			appStatus.setDebugMode(false);
		}
	}
	
	@Override
	public void onResume(Activity activity)
	{
		super.onResume(activity);
		if (params.containsKey("gplus") ) {
			// The activity is attached on resume and detached in onStop.
			GPlusHelper.getInstance().attachActivity( activity );
		}
	}

	@Override
	public void onStart(Activity activity)
	{
		super.onStart(activity);
		if ( params.containsKey("gplus") ) {
			GPlusHelper.getInstance().onStart();
		}

		if (appStatus != null) {
			// Each start re-runs the status check once a checker exists.
			onRestart(activity);
		}
	}
	
	@Override
	public void onStop(Activity activity)
	{
		super.onStop(activity);
		if ( params.containsKey("gplus") ) {
			GPlusHelper.getInstance().detachActivity();
		}
	}
	
	/**
	 * Implementation of the platform specific parts of onActivityResult.
	 * 
	 * @param activity
	 * @param requestCode
	 * @param resultCode
	 * @param intent
	 * @return
	 */
	@Override
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent)
	{
		if (params.containsKey("gplus")) {
			// GPlusHelper gets the first chance at the result. If it declines, or "gplus" is
			// absent, the base class handles it.
			if (GPlusHelper.getInstance().onActivityResult(requestCode, resultCode, intent)) {
				Logger.info("GooglePlatformHelper", "Activity result handled by GPlusHelper.");
				return true;
			}
		}
		return super.onActivityResult( activity, requestCode, resultCode, intent);
	}

	@Override
	public void sendGAEvent(Context context, String category, String action, String label, long value)
	{
		// The base class is told even when the tracker step is skipped.
		super.sendGAEvent(context, category, action, label, value);

    	// The base class is told first. The tracker step is skipped until initAnalytics has created
    	// one.
    	if (context == null || analyticsTracker == null) {
    		return;
    	}
    	
    	Logger.info("GooglePlatformHelper", "Java::sendEvent - category=" + category + " action=" + action + " label=" + label + " value=" + value);
    	
        Map<String, String> event = new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build();
        
        analyticsTracker.send(event);
	}

	@Override
	public void sendGAView(Context context, String screenName)
	{
    	// Unlike the other send methods, this one does not call the base class.
    	if (context == null || analyticsTracker == null) {
    		return;
    	}
    	
    	Logger.info("GooglePlatformHelper", "Java::sendView - " + screenName);
    	// The screen name stays set on the tracker, so later hits also carry it.
    	analyticsTracker.setScreenName( screenName );
        
        Map<String, String> viewParameters = new HitBuilders.ScreenViewBuilder()
                .build();
        
        analyticsTracker.send(viewParameters);
	}
	
	@Override
	public void sendGAMarketPurchase(Context context, String category, String itemId, String sku, String itemName, double value)
	{
		super.sendGAMarketPurchase(context, category, itemId, sku, itemName, value);
		
		// Only the tracker is checked here; context is not used.
		if (analyticsTracker == null) {
			return;
		}
		
    	Logger.info("GooglePlatformHelper", "Java::sendMarketPurchase - id=" + itemId + " sku=" + sku + " name=" + itemName + " category=" + category + " price=" + value);

        // Commerce purchase.
        Map<String, String> event = new HitBuilders.TransactionBuilder()
                .setTransactionId(itemId)
                .setAffiliation(storeName)
                .setRevenue(value)
                .setTax(0d)
                .setShipping(0d)
                .setCurrencyCode("")
                .build();
        
        // Add a product.
        Map<String, String> itemEvent = new HitBuilders.ItemBuilder()
                .setTransactionId(itemId)
                .setName(itemName)
                .setSku(sku)
                .setCategory(category)
                .setPrice(value)
                .setQuantity(1L)
                .setCurrencyCode("")
                .build(); 

        
        // Send the commerce hit.
        analyticsTracker.send(event); 
        // The transaction hit is sent before its item hit, and both carry itemId as the
        // transaction id. With quantity 1, a value of 4.99 gives revenue 4.99 and an item price of
        // 4.99.
        analyticsTracker.send(itemEvent);
	}
	
	@Override
	public void sendGAMetric(Context context, int level, String levelName)
	{
		super.sendGAMetric(context, level, levelName);
    	if (context == null || analyticsTracker == null) {
    		return;
    	}
    	
    	// Nothing is sent to the tracker; the call only logs.
    	Logger.error("GooglePlatformHelper", "sendMetric - custom metric sending not yet implemented.");
	}
}

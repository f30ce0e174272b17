/*
 * Application subclass that builds the app-wide helpers once in onCreate and exposes them through
 * thin forwarding methods. Each forwarding method first asserts that its helper was set, so these
 * methods are meant to run only after onCreate. A bootstrap flag in default shared preferences
 * holds back service scheduling at startup until finishBootstrap clears it and restarts the
 * services.
 */
package com.norreren.android.contactsultra;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.norreren.android.contactsultra.helpers.AdManager;
import com.norreren.android.contactsultra.helpers.AnalyticsTracker;
import com.norreren.android.contactsultra.helpers.BillingManager;
import com.norreren.android.contactsultra.helpers.EventCategory;
import com.norreren.android.contactsultra.helpers.LogBuffer;
import com.norreren.android.contactsultra.helpers.ScreenEvent;
import com.norreren.android.contactsultra.helpers.SyncListener;
import com.norreren.android.contactsultra.helpers.SyncManager;
import com.norreren.android.contactsultra.services.ContactsService;
import com.norreren.android.contactsultra.services.ImapService;

public class ContactsUltraApplication extends Application
{
	public static final String NOTIFICATION_PERMISSION = "com.norreren.android.contactsultra.permission.NOTIFICATION";
	
	/**
	 * Each service ends with setScheduled(context, true); the false call before it runs only when
	 * one is already scheduled, so an existing schedule is replaced rather than kept. The method
	 * is static so it can run with any Context.
	 */
	public static void restartServices(Context context)
	{
		if (ImapService.isScheduled(context))
			ImapService.setScheduled(context, false);
		ImapService.setScheduled(context, true);
		
		if (ContactsService.isScheduled(context))
			ContactsService.setScheduled(context, false);
		ContactsService.setScheduled(context, true);
	}
	
	/**
	 * All five helpers stay null until onCreate creates them.
	 */
	private AnalyticsTracker tracker = null;
	private SyncManager syncManager = null;
	private LogBuffer errorReporter = null;
	private BillingManager signInHelper = null;
	private AdManager adManager = null;
	
	public AnalyticsTracker getTracker()
	{
		assert(tracker != null);
		return tracker;
	}
	
	public SyncManager getSyncManager()
	{
		assert(syncManager != null);
		return syncManager;
	}
	
	public void logMessage(String message)
	{
		assert(errorReporter != null);
		errorReporter.log(message);
	}

	public void logException(Exception ex)
	{
		assert(errorReporter != null);
		errorReporter.logException(ex);
	}
	
	public void addSyncListener(SyncListener listener)
	{
		// The listener goes to BillingManager.startSetup, not to the sync manager.
		assert(signInHelper != null);
		signInHelper.startSetup(listener);
	}
	
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		assert(signInHelper != null);
		return signInHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Returns whatever BillingManager.isPaused() reports. loadInterstitial and showInterstitial
	 * skip the interstitial when it is true.
	 */
	public boolean isSignedIn()
	{
		assert(signInHelper != null);
		return signInHelper.isPaused();
	}
	
	public View getBannerView(Activity activity)
	{
		assert(adManager != null);
		return adManager.getBannerView(activity);
	}
	
	public void loadInterstitial(Activity activity)
	{
		assert(adManager != null);
		if (! isSignedIn())
			adManager.loadInterstitial(activity);
	}

	public void showInterstitial()
	{
		assert(adManager != null);
		if (! isSignedIn())
			adManager.showInterstitial();
		// destroyInterstitial runs on both paths, whether the ad was shown or skipped.
		adManager.destroyInterstitial();
	}
	
	public boolean isBootstrapPending()
	{
		// A missing value defaults to true, so a fresh install counts as pending.
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PrefKeys.PREF_BOOTSTRAP_CONTACTS_KEY, true);
	}
	
	public void finishBootstrap()
	{
		assert(isBootstrapPending());
		// commit writes synchronously, so the flag is stored before restartServices runs.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(PrefKeys.PREF_BOOTSTRAP_CONTACTS_KEY, false).commit();
		restartServices(this);
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();

		assert(tracker == null);
		tracker = new AnalyticsTracker(this);
		// Tracking starts before the first event, the Application ENTER state, is sent.
		tracker.startTracking();
		tracker.trackEvent(EventCategory.STATE, ScreenEvent.ENTER, "Application", null);

		assert(syncManager == null);
		syncManager = new SyncManager(this);
		
		assert(errorReporter == null);
		errorReporter = new LogBuffer(this);

		assert(signInHelper == null);
		signInHelper = new BillingManager(this);
		
		assert(adManager == null);
		adManager = new AdManager(this);

		// Once bootstrap is done, every process start reschedules both services.
		if (! isBootstrapPending())
		{
			// Services are only started once the contacts bootstrap is done
			restartServices(this);
		}
	}
}

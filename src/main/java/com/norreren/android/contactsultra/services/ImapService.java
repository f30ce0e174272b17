package com.norreren.android.contactsultra.services;

import android.accounts.Account;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.norreren.android.contactsultra.ContactsUltraApplication;
import com.norreren.android.contactsultra.helpers.AccountsHelper;
import com.norreren.android.contactsultra.helpers.DeviceAccount;

/**
 * <p>
 * Synchronizes the device account and the accounts
 * of the device in the background.
 * </p>
 * 
 * <p>
 * To check if this service is scheduled to run at regular 
 * intervals, use {@link #isScheduled(Context)}.
 * </p>
 * 
 * <p>
 * To schedule this service to run at regular intervals
 * (and to unschedule it), use {@link #setScheduled(Context, boolean)}.
 * </p>
 *
 */
public class ImapService extends IntentService {
	private static final String TAG = "ImapService";
	private static final long INTERVAL = AlarmManager.INTERVAL_FIFTEEN_MINUTES;

	/**
	 * Determines if the service is scheduled or not.
	 */
	public static boolean isScheduled(Context context) {
		Intent serviceIntent = new Intent(context, ImapService.class);
		// A non-null result means a PendingIntent for this intent with request code 0 exists,
		// which setScheduled creates and cancels.
		PendingIntent op = PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_NO_CREATE);
		return (op != null);
	}

	/**
	 * Enables or disables the operation of this service at regular intervals.
	 */
	public static void setScheduled(Context context, boolean enabled) {
		Intent serviceIntent = new Intent(context, ImapService.class);
		PendingIntent op = PendingIntent.getService(context, 0, serviceIntent, 0);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (enabled) {
			am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
						SystemClock.elapsedRealtime(), ImapService.INTERVAL, op);
		} else {
			am.cancel(op);
			// Cancelling the PendingIntent as well makes isScheduled return false afterwards.
			op.cancel();
		}
	}

	
	private ContactsUltraApplication app = null;

	/**
	 * Creates an instance.
	 */
	public ImapService() {
		// This call is a must. Its name is used to name the service's worker thread.
		super(ImapService.TAG);
	}

	/**
	 * Application context is aquired.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Define the application object
		app = (ContactsUltraApplication) getApplication();
		// onHandleIntent relies on app being set here.
		assert(app != null);
	}

	/**
	 * Runs on the worker thread one intent at a time, so a long sync delays the next alarm's work
	 * instead of overlapping it.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i(TAG, "onHandleIntent() Received an intent: "+intent);

		// Check for initial bootup routine
		if (app.isBootstrapPending()) {
			// While the first-launch load is still pending, no account is synced in this run.
			Log.i(TAG, "onHandleIntent() Waiting for app to finish startup routine");
			PendingIntent op = PendingIntent.getService(this, 0, intent, 0);
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		} else {
			// First, sync the device account
			app.getSyncManager().sync(new DeviceAccount(app));
			
			// Then, loop through all existing accounts
			Account[] accounts = AccountsHelper.getInstance(this).getAccounts();
			// The device account is always synced first. An empty array means only the device
			// account is synced.
			for (Account androidAccount : accounts) {
				// Each Android account is turned into the app's sync account before syncing.
				app.getSyncManager().sync(AccountsHelper.getInstance(this).getSyncAccount(androidAccount));
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy()");
	}

}

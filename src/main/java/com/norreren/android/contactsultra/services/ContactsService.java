package com.norreren.android.contactsultra.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

/**
 * <p>
 * Queries the device's contacts in the background and 
 * optionally shows a notification about them.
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
public class ContactsService extends IntentService {
	private static final String TAG = "ContactsService";
	private static final long INTERVAL = AlarmManager.INTERVAL_HOUR;

	public static boolean isScheduled(Context context) {
		Intent serviceIntent = new Intent(context, ContactsService.class);
		// FLAG_NO_CREATE returns null instead of creating one. A non-null result means a
		// PendingIntent for this intent with request code 0 still exists.
		PendingIntent op = PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_NO_CREATE);
		return (op != null);
	}

	/**
	 * Enables or disables the operation of this service at regular intervals.
	 */
	public static void setScheduled(Context context, boolean enabled) {
		Intent serviceIntent = new Intent(context, ContactsService.class);
		// Same intent and request code as isScheduled, so both methods refer to the same
		// PendingIntent.
		PendingIntent op = PendingIntent.getService(context, 0, serviceIntent, 0);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (enabled) {
			// ELAPSED_REALTIME does not wake the device, and the first run is due at once.
			am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
						SystemClock.elapsedRealtime(), ContactsService.INTERVAL, op);
		} else {
			am.cancel(op);
			// Cancelling the PendingIntent too, not only the alarm, makes isScheduled return false
			// afterwards.
			op.cancel();
		}
	}

	/**
	 * Creates an instance.
	 */
	public ContactsService() {
		// This call is a must. Its name is used to name the service's worker thread.
		super(ContactsService.TAG);
	}

	/**
	 * Executes as an asynchronous task.
	 * 
	 * @param intent the incoming intent. Not used.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i(TAG, "onHandleIntent() Received an intent: "+intent);
		// The task runs on this service's worker thread, so the service lives until it is done.
		ContactsTask task = new ContactsTask(this);
		task.showNotification(task.runInBackground());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy()");
	}
	
}

package com.norreren.android.contactsultra.receivers;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * <p>
 * Receives notifications sent from the given context.
 * </p>
 * 
 * <p>
 * Takes the notification ID and notification object and
 * notifies the local notification manager.
 * </p>
 */
public class NotificationReceiver extends BroadcastReceiver {
	/**
	 * Tag for every log line of this receiver.
	 */
	private static final String TAG = "NotificationReceiver";

	
	@Override
	public void onReceive(Context context, Intent intent) {
		// This is set to -1 only if it was not already canceled
		// by an ordered broadcasts receiver further up the chain
		if (getResultCode() == Activity.RESULT_OK) {
			Log.d(TAG, "Received result "+getResultCode()+": Notifying...");
			
			// Get the notification details
			int id = intent.getIntExtra("INTENT_NOTIFICATION_ID", 0);
			// The tag may be null. Together with the ID it keys the notification, so a later post
			// with the same tag and ID replaces this one.
			String tag = intent.getStringExtra("INTENT_NOTIFICATION_TAG");
			Notification notification = intent.getParcelableExtra("INTENT_NOTIFICATION");
			
			// Notify
			NotificationManager notificationManager = 
					(NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		    notificationManager.notify(tag, id, notification);
		} else {
			// Any other code means an earlier receiver in the ordered chain already handled the
			// notification, so nothing is posted here.
			Log.d(TAG, "Received result "+getResultCode()+": Canceled [Has already been consumed]");
		}
	}
}

package com.norreren.android.contactsultra.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norreren.android.contactsultra.ContactsUltraApplication;

/**
 * <p>
 * Receives broadcast intents during startup of the device.
 * </p>
 * 
 * <p>
 * Invokes {@link ContactsUltraApplication#restartServices(Context)} to restart
 * the app's scheduled services. 
 * </p>
 */
public class StartupReceiver extends BroadcastReceiver {
	private static final String TAG = "StartupReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "Received broadcast intent: "+intent.getAction());

		// Alarms set with AlarmManager do not survive a reboot, so the scheduled services must be
		// set up again whenever this broadcast arrives.
		ContactsUltraApplication.restartServices(context);
	}
}

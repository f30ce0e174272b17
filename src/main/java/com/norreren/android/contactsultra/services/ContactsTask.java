package com.norreren.android.contactsultra.services;

import android.accounts.Account;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.norreren.android.contactsultra.R;
import com.norreren.android.contactsultra.activities.ContactsListActivity;
import com.norreren.android.contactsultra.activities.SettingsActivity;
import com.norreren.android.contactsultra.helpers.AccountsHelper;

/**
 * <p>
 * Queries the device's contacts in the background and 
 * optionally shows a notification about them.
 * </p>
 */
class ContactsTask extends AsyncTask<Void, Void, Void> {
	final ContactsService service;
	/**
	 * The loader of the final pass, kept so showNotification can read its pending contact count.
	 */
	private com.norreren.android.contactsultra.model.ContactsTask task = null;

	ContactsTask(ContactsService service) {
		super();
		this.service = service;
	}
	
	/**
	 * Runs off the main thread. Each account is loaded in turn, then one pass with a null account;
	 * only that last pass decides the notification.
	 */
	protected Void runInBackground(Void... params) {
		Account[] accounts = AccountsHelper.getInstance(service).getAccounts();
		for (int i=0; i<accounts.length; i++) {
			new com.norreren.android.contactsultra.model.ContactsTask(service, accounts[i]).loadContacts();
		}
		task = new com.norreren.android.contactsultra.model.ContactsTask(service, null);
		task.loadContacts();
		return null;
	}

	protected void showNotification(Void result) {
		Log.d("ContactsService", "ContactsTask.onPostExecute()");
		// task is set in runInBackground, which always finishes before this runs.
		if (task.getPendingContactCount() > 0) {
			// Only show notification if there are pending contacts and only once per day
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(service);
			long now = System.currentTimeMillis();
			// Defaults to 0 when never shown, so the first run with contacts always notifies.
			long lastShown = settings.getLong("PREF_NOTIFICATION_LAST_SHOWN", 0);
			if (now >= lastShown + 84600000L) {
				Resources res = service.getResources();
				// Create an intent that opens the contacts list on top of the
				// settings screen's parent stack when tapping the notification
				TaskStackBuilder stackBuilder = TaskStackBuilder.create(service);
				stackBuilder.addParentStack(SettingsActivity.class);
				stackBuilder.addNextIntent(new Intent(service, ContactsListActivity.class));
				// Request code 0 with FLAG_UPDATE_CURRENT reuses an existing PendingIntent and
				// updates its extras. FLAG_ONE_SHOT lets it fire only once.
				PendingIntent pi = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

				NotificationCompat.Builder builder = new NotificationCompat.Builder(service);
				builder.setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.ic_launcher));
				builder.setSmallIcon(R.drawable.ic_dialog_info);
				// The contact count fills the format argument of the string resource.
				builder.setTicker(String.format(res.getString(R.string.notificationTicker2), task.getPendingContactCount()));
				builder.setContentTitle(res.getString(R.string.app_name));
				builder.setContentText(String.format(res.getString(R.string.notificationText2), task.getPendingContactCount()));
				builder.setContentIntent(pi);
				builder.setAutoCancel(true);
				NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
				// Fixed ID 1, so a newer notification replaces the previous one instead of
				// stacking.
				nm.notify(1, builder.build());
				SharedPreferences.Editor editor = settings.edit();
				// Stored only after posting, so the interval counts from the last notification
				// actually shown.
				editor.putLong("PREF_NOTIFICATION_LAST_SHOWN", now);
				editor.commit();
			}
		}			
	}

	@Override
	protected Void doInBackground(Void... params) {
		return runInBackground(params);
	}
	
	@Override
	protected void onPostExecute(Void result) {
		showNotification(result);
	}
}

/*
 * Runs one account sync away from the main thread. onPreExecute broadcasts the start.
 * doInBackground checks connectivity for remote stores, then authenticates, syncs and logs out
 * through the synchronizer, while onProgressUpdate broadcasts any progress. Either onPostExecute
 * or onCancelled passes the result to finishSync on the main thread. finishSync records the
 * success or error time and code on the store, broadcasts the finish and calls onSyncEnded. Every
 * broadcast requires the app's notification permission and carries the account id.
 */
package com.norreren.android.contactsultra.sync;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.norreren.android.contactsultra.helpers.EventCategory;
import com.norreren.android.contactsultra.helpers.ScreenEvent;

import java.util.Date;

final class SyncTask extends AsyncTask<Void, SyncProgress, SyncError> {

	private static final String LOG_TAG = "SyncTask";

	final AccountSynchronizer owner;
	/**
	 * Set by setSynchronizer right before execution; AccountSynchronizer passes the same instance as owner.
	 */
	private AccountSynchronizer synchronizer = null;

	public SyncTask(final AccountSynchronizer owner) {
		super();
		this.owner = owner;
		assert owner.app != null;
	}

	void setSynchronizer(final AccountSynchronizer synchronizer) {
		assert this.synchronizer == null;
		// Set only once, matching AsyncTask's rule that a task executes once.
		this.synchronizer = synchronizer;
		assert this.synchronizer != null;
	}

	void queueProgress(final SyncProgress progress) {
		publishProgress(progress);
	}

	private void finishSync(final SyncError result) {

		if (result == SyncError.NO_ERROR) {
			owner.app.getTracker().trackEvent(EventCategory.STATE, ScreenEvent.VALUE, "SYNC_ENDED_SUCCESS", null);
			// Only success updates the last sync time. Failures record their own time and the
			// error code, leaving the last success untouched.
			owner.getStore().setLastSyncTime(new Date().getTime());
		} else {
			// The tracked value is the enum ordinal, not getCode. For example, UNKNOWN is tracked
			// as 13, although its code is 500.
			owner.app.getTracker().trackEvent(EventCategory.STATE, ScreenEvent.VALUE, "SYNC_ENDED_ERROR", Long.valueOf(result.ordinal()));
			owner.getStore().setLastErrSyncTime(new Date().getTime());
			owner.getStore().setErrorCode(result);
		}

		final Intent intent = new Intent(AccountSynchronizer.ACTION_IMAP_FINISHED);
		intent.putExtra(AccountSynchronizer.EXTRA_ACCOUNT, owner.getStore().getAccountId());
		owner.app.sendBroadcast(intent, "com.norreren.android.contactsultra.permission.NOTIFICATION");

		synchronizer.onSyncEnded();
	}

	@Override
	protected void onPreExecute()
	{
		assert this.synchronizer != null;

		Log.d(LOG_TAG, "[" + owner.getStore().getAccountId().name + "] onPreExecute()");

		final Intent intent = new Intent(AccountSynchronizer.ACTION_IMAP_STARTED);
		intent.putExtra(AccountSynchronizer.EXTRA_ACCOUNT, owner.getStore().getAccountId());
		owner.app.sendBroadcast(intent, "com.norreren.android.contactsultra.permission.NOTIFICATION");
	}

	@Override
	protected SyncError doInBackground(final Void ... params)
	{
		SyncError result;
		try
		{
			// Check for internet connectivity if sync is remote
			if (owner.getStore().isRemote()) {
				final ConnectivityManager cm = (ConnectivityManager) owner.app.getSystemService(Context.CONNECTIVITY_SERVICE);
				final NetworkInfo ni = cm.getActiveNetworkInfo();
				final boolean isOnline = ((ni != null) && ni.isConnected());

				if (!isOnline) {
					Log.w(LOG_TAG, "[" + owner.getStore().getAccountId().name + "] doInBackground() No network!");
					owner.app.getTracker().trackEvent(EventCategory.STATE, ScreenEvent.VALUE, "NO_NETWORK", null);
					// Returns before authentication, so being offline never raises the auth
					// notification. NO_NETWORK still reaches finishSync as an error.
					return SyncError.NO_NETWORK;
				}
			}

			// Any code other than NO_ERROR counts as failed authentication: the notification is
			// shown and executeSync is skipped.
			result = this.synchronizer.authenticate();

			if (result != SyncError.NO_ERROR)
			{
				Log.i(LOG_TAG, "[" + owner.getStore().getAccountId().name + "] doInBackground() Could not authenticate! Error=" + result);

				owner.showAuthNotification();
			}
			else
			{
				// A successful authentication removes any auth notification left from an earlier
				// failed run.
				owner.cancelAuthNotification();

				result = this.synchronizer.executeSync();

				// Logout runs even after a failed sync, but the sync's own error takes
				// precedence.
				final SyncError logoutError = this.synchronizer.logout();

				if (result == SyncError.NO_ERROR) {
					// Example: if executeSync returns NO_NETWORK and logout fails with
					// AUTH_EXCEPTION, the result stays NO_NETWORK. If executeSync returns
					// NO_ERROR, the logout error becomes the result.
					result = logoutError;
				}
			}
		}
		catch(final Exception ex)
		{
			Log.e(LOG_TAG, "[" + owner.getStore().getAccountId().name + "] doInBackground()", ex);
			owner.app.logException(ex);

			// If executeSync throws, logout is skipped, and any exception from the network check,
			// authentication or the notification steps also becomes UNKNOWN.
			result = SyncError.UNKNOWN;
		}

		return result;
	}

	@Override
	protected void onProgressUpdate(final SyncProgress ... progress) {
		assert progress != null;

		final Intent intent = new Intent(AccountSynchronizer.ACTION_IMAP_PROGRESS);
		intent.putExtra(AccountSynchronizer.EXTRA_ACCOUNT, owner.getStore().getAccountId());
		// Only the first value is read. reportProgress publishes exactly one progress object per
		// call.
		intent.putExtra(AccountSynchronizer.EXTRA_ACCOUNT_CURRENT, progress[0].current);
		intent.putExtra(AccountSynchronizer.EXTRA_ACCOUNT_TOTAL, progress[0].total);
		intent.putExtra(AccountSynchronizer.EXTRA_ACCOUNT_INFO, progress[0].info);
		owner.app.sendBroadcast(intent, "com.norreren.android.contactsultra.permission.NOTIFICATION");
	}

	@Override
	protected void onCancelled() {
		Log.i(LOG_TAG, "[" + owner.getStore().getAccountId().name + "] onCancelled()");

		// For a cancelled task, AsyncTask calls this instead of onPostExecute, so whatever
		// doInBackground returned is discarded.
		finishSync(SyncError.SYNC_CANCELED);
	}

	@Override
	protected void onPostExecute(final SyncError result) {
		Log.d(LOG_TAG, "[" + owner.getStore().getAccountId().name + "] onPostExecute()");

		finishSync(result);
	}
}

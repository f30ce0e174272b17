/*
 * Drives one account's sync run. startSync stores a single end listener and, when the store has
 * sync disabled, ends at once through onSyncEnded. Otherwise it marks the store as syncing and
 * runs the SyncTask on the thread pool. That task calls authenticate, executeSync and logout on a
 * worker thread, then returns to onSyncEnded on the main thread, which clears the syncing flag and
 * fires the listener. Subclasses can poll cancellation and publish progress through helpers. The
 * per-account auth notification uses the account name as tag and 0 as id. SyncTask shares the
 * broadcast action and extra keys declared here.
 */
package com.norreren.android.contactsultra.sync;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.norreren.android.contactsultra.ContactsUltraApplication;
import com.norreren.android.contactsultra.R;
import com.norreren.android.contactsultra.activities.SettingsActivity;
import com.norreren.android.contactsultra.helpers.AbstractAccount;
import com.norreren.android.contactsultra.helpers.DialogEvent;
import com.norreren.android.contactsultra.helpers.EventCategory;
import com.norreren.android.contactsultra.helpers.ScreenEvent;

/**
 * Base for one account's sync. Subclasses override authenticate, executeSync, logout and
 * onAuthenticate; the defaults report NO_ERROR and do nothing.
 */
public abstract class AccountSynchronizer {

	private static final String LOG_TAG = "AccountSynchronizer";

	public static final String ACTION_SHOW_AUTH_NOTIFICATION = "com.norreren.android.contactsultra.action.SHOW_AUTH_NOTIFICATION";
	public static final String ACTION_IMAP_STARTED = "com.norreren.android.contactsultra.action.IMAP_STARTED";
	public static final String ACTION_IMAP_PROGRESS = "com.norreren.android.contactsultra.action.IMAP_PROGRESS";
	public static final String ACTION_IMAP_FINISHED = "com.norreren.android.contactsultra.action.IMAP_FINISHED";
	public static final String EXTRA_NOTIFICATION = "INTENT_NOTIFICATION";
	public static final String EXTRA_NOTIFICATION_ID = "INTENT_NOTIFICATION_ID";
	public static final String EXTRA_NOTIFICATION_TAG = "INTENT_NOTIFICATION_TAG";
	public static final String EXTRA_ACCOUNT = "INTENT_ACCOUNT";
	public static final String EXTRA_ACCOUNT_CURRENT = "INTENT_ACCOUNT_CURRENT";
	public static final String EXTRA_ACCOUNT_TOTAL = "INTENT_ACCOUNT_TOTAL";
	public static final String EXTRA_ACCOUNT_INFO = "INTENT_ACCOUNT_INFO";

	protected final ContactsUltraApplication app;
	private final AbstractAccount store;

	/**
	 * Created once per instance, and an AsyncTask can be executed only once, so each
	 * AccountSynchronizer supports a single startSync run.
	 */
	private final SyncTask syncTask;

	private SyncCallback syncEndListener = null;

	protected AccountSynchronizer(final Context context, final AbstractAccount store)
	{
		super();

		assert context != null;

		this.app = (ContactsUltraApplication) context.getApplicationContext();

		assert app != null;

		assert store != null;

		this.store = store;
		this.syncTask = new SyncTask(this);
	}

	public final AbstractAccount getStore() {
		return store;
	}

	public final void setEnabled(final boolean enabled) {
		getStore().setQueued(enabled);
	}

	public final void authenticate(final Activity activity, final AuthCallback callback)
	{
		assert activity != null;
		assert callback != null;

		// The auth dialog event is tracked before the subclass shows anything, so it is counted
		// even if onAuthenticate does nothing.
		app.getTracker().trackEvent(EventCategory.UI, DialogEvent.SHOW, "UI_AUTH", null);
		onAuthenticate(activity, callback);
	}

	public final void startSync(final SyncCallback listener)
	{
		Log.i(LOG_TAG, "[" + getStore().getAccountId().name + "] startSync()");

		// Precondition: no earlier run may still hold a listener, because onSyncEnded nulls it
		// only when a run ends.
		assert syncEndListener == null;
		syncEndListener = listener;

		if (!getStore().isSyncEnabled()) {
			Log.i(LOG_TAG, "[" + getStore().getAccountId().name + "] startSync() Not syncing!");
			app.getTracker().trackEvent(EventCategory.STATE, ScreenEvent.VALUE, "NO_SYNC", null);

			// When sync is disabled, the listener fires synchronously on the caller's thread,
			// before startSync returns.
			onSyncEnded();
			return;
		}

		// Set before the task is queued. Only onSyncEnded clears it, on both the skipped path and
		// the finished path.
		getStore().setSyncing(true);

		syncTask.setSynchronizer(this);
		syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	protected SyncError authenticate() {
		return SyncError.NO_ERROR;
	}

	protected void onAuthenticate(final Activity activity, final AuthCallback callback) {

	}

	protected SyncError executeSync() {
		return SyncError.NO_ERROR;
	}

	/**
	 * Long-running executeSync loops should poll this; cancelSync also interrupts the worker
	 * thread.
	 */
	protected final boolean isSyncCancelled() {
		return syncTask.isCancelled();
	}

	/**
	 * Meant for calls from executeSync; each progress object reaches onProgressUpdate on the main
	 * thread and is broadcast.
	 */
	protected final void reportProgress(final SyncProgress progress) {
		syncTask.queueProgress(progress);
	}

	protected SyncError logout() {
		return SyncError.NO_ERROR;
	}

	public final void cancelSync()
	{
		// cancel(true) interrupts the worker. AsyncTask then calls onCancelled instead of
		// onPostExecute, so the run finishes as SYNC_CANCELED whatever executeSync returns.
		syncTask.cancel(true);
	}

	/**
	 * Reached from startSync or from SyncTask.finishSync; the listener is nulled so it fires once
	 * per run.
	 */
	final void onSyncEnded() {

		Log.i(LOG_TAG, "[" + getStore().getAccountId().name + "] syncEnded()");

		getStore().setSyncing(false);

		if (syncEndListener != null) {
			syncEndListener.onFinished();
			syncEndListener = null;
		}
	}

	final void showAuthNotification() {
		final Resources resources = app.getResources();
		assert resources != null;

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(app);
		// Builds a back stack from SettingsActivity's declared parents, so pressing Back from the
		// opened settings moves up the app instead of leaving it.
		stackBuilder.addParentStack(SettingsActivity.class);

		Intent editIntent = new Intent(app, SettingsActivity.class);
		stackBuilder.addNextIntent(editIntent);

		// Request code 0 with FLAG_UPDATE_CURRENT means every account reuses one PendingIntent.
		// FLAG_ONE_SHOT lets it fire only once.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
				0,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

		// The notificationTicker resource is a format string that receives the account name, and
		// it is used both as ticker and as body text.
		final String ticker = String.format(resources.getString(R.string.notificationTicker), getStore().getAccountId().name);
		final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(app)
		.setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.ic_launcher))
		.setSmallIcon(R.drawable.ic_dialog_alert)
		.setTicker(ticker)
		.setContentTitle(resources.getString(R.string.app_name))
		.setContentText(ticker)
		.setContentIntent(resultPendingIntent)
		.setAutoCancel(true);

		// The notification is not posted here. It travels in an ordered broadcast with id 0 and
		// the account name as tag, and receivers holding the permission decide what to do with it.
		final Intent broadcastIntent = new Intent(ACTION_SHOW_AUTH_NOTIFICATION);
		broadcastIntent.putExtra(EXTRA_NOTIFICATION_ID, 0);
		broadcastIntent.putExtra(EXTRA_NOTIFICATION_TAG, getStore().getAccountId().name);
		broadcastIntent.putExtra(EXTRA_NOTIFICATION, notificationBuilder.build());

		app.sendOrderedBroadcast(broadcastIntent, "com.norreren.android.contactsultra.permission.NOTIFICATION", null, null, Activity.RESULT_OK, null, null);
	}

	final void cancelAuthNotification() {
		final NotificationManager notificationManager = (NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notification under the same tag and id pair that showAuthNotification puts
		// in its broadcast extras, so other accounts' notifications stay.
		notificationManager.cancel(getStore().getAccountId().name, 0);
	}
}

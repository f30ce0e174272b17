/*
 * sync picks a synchronizer by account kind, adds the account's id to running, marks the account
 * queued and starts it with a callback. syncEnded reverses those steps. Example: with syncs for A
 * then B, A's start opens the store and B's does not. A's end only flushes, while B's end flushes,
 * stops the store and broadcasts.
 */
package com.norreren.android.contactsultra.helpers;

import android.content.Intent;
import android.util.Log;

import com.norreren.android.contactsultra.ContactsUltraApplication;
import com.norreren.android.contactsultra.helpers.AccountsHelper.AccountId;
import com.norreren.android.contactsultra.sync.AccountSynchronizer;
import com.norreren.android.contactsultra.sync.ContactStore;
import com.norreren.android.contactsultra.sync.DeviceSynchronizer;
import com.norreren.android.contactsultra.sync.GmailSynchronizer;
import com.norreren.android.contactsultra.sync.SyncCallback;

import java.util.HashSet;
import java.util.Set;

/**
 * Starts account syncs. The contact store runs while any sync runs; when the last one ends,
 * ACTION_SYNC_FINISHED is sent. Called from service threads and ended on the main thread, so the
 * state is guarded by this object.
 */
public class SyncManager {
	private static final String LOG_TAG = "SyncManager";

	private final ContactsUltraApplication app;
	/**
	 * Ids of accounts whose sync is in flight. Ids compare by their joined string, so two account
	 * objects for the same account collide here.
	 */
	private final Set<AccountId> running = new HashSet<AccountId>();

	public SyncManager(final ContactsUltraApplication app) {
		this.app = app;
	}

	/**
	 * An account whose sync is still running is not started again.
	 */
	public synchronized void sync(final AbstractAccount account) {
		if (this.running.contains(account.getAccountId())) {
			Log.i(LOG_TAG, "[" + account.getAccountId().name + "] sync() Already running");
			return;
		}

		final AccountSynchronizer synchronizer;
		if (account instanceof GmailAccount) {
			synchronizer = new GmailSynchronizer(this.app, ((GmailAccount) account).getAccount());
		} else {
			synchronizer = new DeviceSynchronizer(this.app);
		}

		// Checked before the add, so only the first sync into an empty set starts the store.
		if (this.running.isEmpty()) {
			ContactStore.getInstance(this.app).start();
		}
		this.running.add(account.getAccountId());
		account.setQueued(true);

		// startSync is called while holding this lock. Java locks are reentrant, so a callback
		// fired on this same thread still enters syncEnded.
		synchronizer.startSync(new SyncCallback() {
			@Override
			public void onFinished() {
				syncEnded(account);
			}
		});
	}

	private synchronized void syncEnded(final AbstractAccount account) {
		this.running.remove(account.getAccountId());
		account.setQueued(false);

		final ContactStore store = ContactStore.getInstance(this.app);
		// Flushed at every end, so one account's results are written even while other syncs keep
		// running.
		store.flush();
		if (this.running.isEmpty()) {
			store.stop();
			// Only receivers holding NOTIFICATION_PERMISSION get this broadcast.
			this.app.sendBroadcast(new Intent("ACTION_SYNC_FINISHED"),
					ContactsUltraApplication.NOTIFICATION_PERMISSION);
		}
	}
}

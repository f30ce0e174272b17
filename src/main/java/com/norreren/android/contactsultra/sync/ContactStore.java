/*
 * Process-wide singleton that routes synced messages to contact indexes during a batch. start
 * builds the Other and All indexes, add passes each message to both, and addForContact also passes
 * it to a per-account Single index created on first use. Every 200th message triggers flush, which
 * writes each index's pending contacts. stop clears and drops all indexes, so it should follow a
 * flush, because ContactIndex.clear asserts that nothing is pending. Every instance method locks
 * on the singleton instance and expects start to have run before add, flush or stop.
 */
package com.norreren.android.contactsultra.sync;

import android.content.Context;

import com.norreren.android.contactsultra.ContactsUltraApplication;
import com.norreren.android.contactsultra.helpers.ContactDatabaseHelper;
import com.norreren.android.contactsultra.helpers.ContactSelectionType;
import com.norreren.android.contactsultra.model.message.AbstractMessage;
import com.norreren.android.contactsultra.model.message.EmailMessage;

import java.util.HashMap;
import java.util.Map;

public class ContactStore {

	// Logging constants.
	private static final String LOG_TAG = "ContactStoreTmp";

	private static ContactStore instance = null;

	public static synchronized ContactStore getInstance(final Context context) {
		if (instance == null) {
			instance = new ContactStore(context);
		}
		return instance;
	}

	public boolean isRunning() {
		synchronized (ContactStore.instance) {
			return this.running;
		}
	}

	final ContactsUltraApplication app;
	final ContactDatabaseHelper contactRepository;

	/**
	 * Maps an account name to its Single-scope ContactIndex, filled lazily by addForContact and
	 * emptied by stop.
	 */
	private final Map indexesByAccount = new HashMap();
	private ContactIndex otherIndex = null;
	private ContactIndex allIndex = null;

	private boolean running = false;
	private int messageCount = 0;

	private ContactStore(final Context context) {
		super();

		assert context != null;

		this.app = (ContactsUltraApplication)context.getApplicationContext();

		assert this.app != null;

		this.contactRepository = ContactDatabaseHelper.getInstance(this.app);

		assert this.contactRepository != null;
	}

	public void start() {
		synchronized (ContactStore.instance) {

			assert !this.running;

			assert this.indexesByAccount.isEmpty();

			assert this.otherIndex == null;
			// Each index loads every contact in its scope from the repository while the lock is
			// held, so start can take long.
			this.otherIndex = new ContactIndex(this, ContactSelectionType.Other, null);

			assert this.allIndex == null;
			this.allIndex = new ContactIndex(this, ContactSelectionType.All, null);

			this.running = true;
			// The counter is reset only here, so the flush interval counts from start rather than
			// from the last explicit flush.
			this.messageCount = 0;
		}
	}

	public void stop() {
		synchronized (ContactStore.instance) {

			assert this.running;

			for (Object o : indexesByAccount.values()) {
				((ContactIndex) o).clear();
			}

			this.indexesByAccount.clear();

			this.otherIndex.clear();
			this.otherIndex = null;

			this.allIndex.clear();
			this.allIndex = null;

			this.running = false;

			System.gc();
		}
	}

	public void flush() {
		synchronized (ContactStore.instance) {

			assert this.running;

			for (Object o : indexesByAccount.values()) {
				((ContactIndex) o).insertPending();
			}

			this.otherIndex.insertPending();
			this.allIndex.insertPending();

			// give the GC a chance to clean up those contacts
			System.gc();
		}
	}

	public void add(final AbstractMessage message) {
		synchronized (ContactStore.instance) {

			assert this.running;

			this.otherIndex.matchMessage(message);
			this.allIndex.matchMessage(message);

			++this.messageCount;

			// With a count of 200, 400 and so on, pending contacts are written. Messages after the
			// last multiple wait for an explicit flush.
			if (this.messageCount % 200 == 0) {

				// flush takes the same monitor again, and Java monitors are reentrant, so this
				// nested call does not block.
				flush();
			}
		}
	}

	public void addForContact(final String accountName, final EmailMessage message) {
		synchronized (ContactStore.instance) {

			assert this.running;

			assert accountName != null;

			if (!this.indexesByAccount.containsKey(accountName)) {
				// The index is built on the first message for this account, which loads that
				// account's contacts while the lock is held.
				this.indexesByAccount.put(accountName, new ContactIndex(this, ContactSelectionType.Single, accountName));
			}

			((ContactIndex) this.indexesByAccount.get(accountName)).matchMessage(message);

			this.otherIndex.matchMessage(message);
			this.allIndex.matchMessage(message);

			++this.messageCount;

			if (this.messageCount % 200 == 0) {

				flush();
			}
		}
	}
}

/*
 * Checks storage rules of ContactDatabaseHelper over freshly installed device data. A short
 * message matching one already saved is refused. The UID tables, keyed by account and folder,
 * return defaults until written and keep the latest write. Every sync account starts enabled,
 * queued, idle, without a token, never synced and without error.
 */
package com.norreren.android.contactsultra.helpers;

import android.provider.Telephony;

import com.norreren.android.contactsultra.DeviceData;
import com.norreren.android.contactsultra.model.message.ShortMessage;
import com.norreren.android.contactsultra.sync.SyncError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StorageRulesTest {
	ContactDatabaseHelper db;

	@Before
	public void setUp() {
		DeviceData.install(RuntimeEnvironment.getApplication());
		db = ContactDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void saveMessageRefusesADuplicate() {
		Date date = new Date();
		ShortMessage first = new ShortMessage(date, "Device", "555-987-6543", Telephony.Sms.MESSAGE_TYPE_INBOX, "Hi");
		// Same date, account, type and body as the first; the number differs only in its
		// separators, and the helper must still treat it as the same message.
		ShortMessage same = new ShortMessage(date, "Device", "555 987 6543", Telephony.Sms.MESSAGE_TYPE_INBOX, "Hi");
		assertTrue(db.saveMessage(first));
		// A successful save assigns a non-negative id.
		assertTrue(first.getMessageId() >= 0);
		assertFalse(db.saveMessage(same));
		// A refused message keeps id -1.
		assertEquals(-1, same.getMessageId());
	}

	@Test
	public void uidTablesDefaultAndUpsert() {
		// An unknown account-and-folder pair reads -1 for validity and 1 for the previous UID.
		assertEquals(-1, db.getUidValidity("GMAIL_a", "[Gmail]/All Mail"));
		assertEquals(1, db.getPreviousUid("GMAIL_a", "[Gmail]/All Mail"));

		db.setUidValidity("GMAIL_a", "[Gmail]/All Mail", 5);
		// A second write replaces the first, and writing validity leaves the previous UID at its
		// default; the reverse also holds.
		db.setUidValidity("GMAIL_a", "[Gmail]/All Mail", 7);
		assertEquals(7, db.getUidValidity("GMAIL_a", "[Gmail]/All Mail"));
		assertEquals(1, db.getPreviousUid("GMAIL_a", "[Gmail]/All Mail"));
		db.setPreviousUid("GMAIL_a", "[Gmail]/All Mail", 40);
		db.setPreviousUid("GMAIL_a", "[Gmail]/All Mail", 42);
		assertEquals(42, db.getPreviousUid("GMAIL_a", "[Gmail]/All Mail"));
		assertEquals(7, db.getUidValidity("GMAIL_a", "[Gmail]/All Mail"));

		// Rows are keyed by account as well, so a UID written for another account gives that
		// account no validity.
		db.setPreviousUid("GMAIL_b", "[Gmail]/All Mail", 9);
		assertEquals(-1, db.getUidValidity("GMAIL_b", "[Gmail]/All Mail"));
	}

	@Test
	public void accountPreferencesDefaults() {
		for (AbstractAccount account : AccountsHelper.getInstance(RuntimeEnvironment.getApplication()).getSyncAccounts()) {
			assertTrue(account.isSyncEnabled());
			assertTrue(account.isQueued());
			assertFalse(account.isSyncing());
			assertFalse(account.hasToken());
			assertEquals(0, account.getLastSyncTime());
			assertEquals(SyncError.NO_ERROR.getCode(), account.getErrorCode());
		}
	}
}

/*
 * Tests two sync rules in isolation. ContactIndex, built over the stored contacts, must match a
 * message to a contact only on a confirmed phone number or an exactly equal email, and it must
 * update the contact's rating icon, counts and its pending set as messages arrive. A
 * synchronizer's result, whether a returned SyncError or an exception thrown from executeSync,
 * must end up as the account's stored error code.
 */
package com.norreren.android.contactsultra.sync;

import android.accounts.Account;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Telephony;

import com.norreren.android.contactsultra.ContactsUltraApplication;
import com.norreren.android.contactsultra.DeviceData;
import com.norreren.android.contactsultra.R;
import com.norreren.android.contactsultra.StartApp;
import com.norreren.android.contactsultra.helpers.ContactDatabaseHelper;
import com.norreren.android.contactsultra.helpers.ContactSelectionType;
import com.norreren.android.contactsultra.helpers.DeviceAccount;
import com.norreren.android.contactsultra.helpers.GmailAccount;
import com.norreren.android.contactsultra.model.Contact;
import com.norreren.android.contactsultra.model.message.EmailMessage;
import com.norreren.android.contactsultra.model.message.ShortMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest {
	ContactsUltraApplication app;

	@Before
	public void setUp() {
		app = (ContactsUltraApplication) RuntimeEnvironment.getApplication();
		DeviceData.install(app);
	}

	@Test
	public void contactIndexConfirmsPhoneKeysAndMatchesEmailsExactly() {
		Contact carol = new Contact(Uri.parse("content://com.android.contacts/contacts/lookup/lk1/1"));
		carol.contactId = 1;
		carol.phones.add("+1 555 123 4567");
		carol.emails.add("carol@example.com");
		ContactDatabaseHelper.getInstance(app).insertContact(carol, ContactSelectionType.All, null);
		// Built from ContactStore after the insert, so it sees Carol, with the same null account
		// used for the insert.
		ContactIndex index = new ContactIndex(ContactStore.getInstance(app), ContactSelectionType.All, null);

		// Same last seven digits, another number; and another address.
		index.matchMessage(new ShortMessage(new Date(), "Device", "999-123-4567", Telephony.Sms.MESSAGE_TYPE_INBOX, "Hi"));
		index.matchMessage(new EmailMessage(new Date(), "Device", "carol@example.co", 0, "Hi"));
		assertEquals(Set.of(), index.pending);

		index.matchMessage(new ShortMessage(new Date(System.currentTimeMillis() - 60000), "Device", "555-123-4567", Telephony.Sms.MESSAGE_TYPE_SENT, "Hi"));
		// Taken from pending instead of using carol, since the index may hold its own copy; it
		// still equals carol, as the set check below shows.
		Contact matched = (Contact) index.pending.iterator().next();
		// A sent message with no answer yet gives the good rating icon.
		assertEquals(R.drawable.ic_rating_good, matched.getIconResId());
		// an answer within the day takes the good rating off, with no warning yet
		index.matchMessage(new EmailMessage(new Date(), "Device", "carol@example.com", 0, "Hi"));
		assertEquals(Set.of(carol), index.pending);
		assertEquals(0, matched.getIconResId());
		// The counts now include both matched messages, and the two unmatched ones added nothing.
		assertEquals(2, matched.incomingCount + matched.outgoingCount);
	}

	@Test
	public void syncErrorsAreStoredAsTheAccountsErrorCode() throws Exception {
		Account alice = new Account("alice.owner@gmail.com", "com.google");
		// With no active network, the Gmail sync stores NO_NETWORK.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		boolean[] ended = { false, false };
		// Each callback sets its flag when that sync ends, and idleUntil below runs the looper
		// until both flags are set.
		new GmailSynchronizer(app, alice).startSync(() -> ended[0] = true);
		// No app synchronizer lets an exception out, so this one stands for a failing one.
		new AccountSynchronizer(app, new DeviceAccount(app)) {
			@Override
			protected SyncError executeSync() {
				throw new IllegalStateException("failing synchronizer");
			}
		}.startSync(() -> ended[1] = true);
		StartApp.idleUntil(() -> ended[0] && ended[1]);

		assertEquals(SyncError.NO_NETWORK.getCode(), new GmailAccount(app, alice).getErrorCode());
		// The thrown IllegalStateException is stored on the device account as UNKNOWN.
		assertEquals(SyncError.UNKNOWN.getCode(), new DeviceAccount(app).getErrorCode());
	}
}

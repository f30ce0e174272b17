/*
 * Checks ContactsUpdateTask.updateContacts against a database seeded with one phone call, one
 * email and two contacts stored under every ContactSelectionType. The first test shows the task
 * recomputing counts and first and last messages from the stored messages, while a contact with no
 * phone or email is left untouched. The second shows that a null account makes the task return
 * false and record a single NullPointerException in e.EXCEPTIONS.
 */
package com.norreren.android.contactsultra.model;

import android.accounts.Account;
import android.app.Application;
import android.net.Uri;

import com.b.a.e;
import com.norreren.android.contactsultra.DeviceData;
import com.norreren.android.contactsultra.helpers.ContactDatabaseHelper;
import com.norreren.android.contactsultra.helpers.ContactSelectionType;
import com.norreren.android.contactsultra.model.message.AbstractMessage;
import com.norreren.android.contactsultra.model.message.EmailMessage;
import com.norreren.android.contactsultra.model.message.PhoneMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContactsUpdateTaskTest {
	static final String ACCOUNT = "alice.owner@gmail.com";

	@Test
	public void recomputesStoredSummariesAndSkipsContactsWithoutAddresses() {
		Application app = RuntimeEnvironment.getApplication();
		DeviceData.install(app);
		ContactDatabaseHelper db = ContactDatabaseHelper.getInstance(app);
		long now = System.currentTimeMillis();
		// Two hours old against the mail's one minute, so the call becomes the first message and
		// the mail the last; together they give one incoming and one outgoing message.
		AbstractMessage call = new PhoneMessage(new Date(now - 7200000), ACCOUNT, "555-123-4567", 2, 60);
		AbstractMessage mail = new EmailMessage(new Date(now - 60000), ACCOUNT, "carol@example.com", 0, "Lunch?");
		db.saveMessage(call);
		db.saveMessage(mail);
		// Every selection type gets both contacts, so each stored copy must be recomputed on its
		// own, as the second loop checks per type.
		for (ContactSelectionType type : ContactSelectionType.values()) {
			db.insertContact(contact(1, "Carol Smith", true), type, ACCOUNT);
			db.insertContact(contact(2, "No Address", false), type, ACCOUNT);
		}

		assertTrue(new ContactsUpdateTask(app, new Account(ACCOUNT, "com.google")).updateContacts());

		for (ContactSelectionType type : ContactSelectionType.values()) {
			List<Contact> contacts = db.getContacts(type, ACCOUNT);
			assertEquals(2, contacts.size());
			for (Contact contact : contacts) {
				if (contact.contactId == 1) {
					assertEquals(1, contact.incomingCount);
					assertEquals(1, contact.outgoingCount);
					assertEquals("Lunch?", ((EmailMessage) contact.getLastMessage()).subject);
					assertEquals(call.getMessageId(), contact.getFirstMessage().getMessageId());
				} else {
					// Still the 9 set by contact(), so the task wrote nothing for a contact
					// without addresses.
					assertEquals(9, contact.incomingCount);
					assertEquals(null, contact.getLastMessage());
				}
			}
		}
	}

	@Test
	public void failingStepReturnsFalseAndReportsTheException() {
		Application app = RuntimeEnvironment.getApplication();
		DeviceData.install(app);
		// Cleared so the size check below counts only what this call adds.
		e.EXCEPTIONS.clear();

		assertFalse(new ContactsUpdateTask(app, null).updateContacts());
		assertEquals(1, e.EXCEPTIONS.size());
		assertTrue(e.EXCEPTIONS.get(0) instanceof NullPointerException);
	}

	static Contact contact(long id, String name, boolean addresses) {
		Contact contact = new Contact(Uri.parse("content://com.android.contacts/contacts/lookup/lk" + id));
		contact.contactId = id;
		contact.displayName = name;
		// Counts are preset to 9 so that a recomputed contact can be told apart from a skipped
		// one.
		contact.incomingCount = 9;
		contact.outgoingCount = 9;
		if (addresses) {
			contact.phones.add("+1 555 123 4567");
			contact.emails.add("Carol@Example.com");
		}
		return contact;
	}
}

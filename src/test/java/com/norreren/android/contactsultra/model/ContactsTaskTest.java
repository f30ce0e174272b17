/*
 * Checks which contacts ContactsTask.loadContacts keeps. Extra rows are added to the device data,
 * a load runs, and the stored ids are compared per scope; one contact is then deleted from the
 * provider, and a second load must drop it. add writes a contact with its raw contact in the owner
 * account plus optional email and phone rows, and values turns alternating key and value arguments
 * into ContentValues.
 */
package com.norreren.android.contactsultra.model;

import android.content.ContentValues;
import android.provider.ContactsContract;

import com.norreren.android.contactsultra.ContactsUltraApplication;
import com.norreren.android.contactsultra.DeviceData;
import com.norreren.android.contactsultra.helpers.ContactDatabaseHelper;
import com.norreren.android.contactsultra.helpers.ContactSelectionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ContactsTaskTest {
	@Test
	public void duplicatesOwnersAndRemovedContactsAreNotKept() {
		ContactsUltraApplication app = (ContactsUltraApplication) RuntimeEnvironment.getApplication();
		DeviceData.install(app);
		// Contacts are visited by id. 5 repeats Carol (1) with a subset of her addresses: a duplicate.
		// 6 has more than Dave (2), who comes first: both stay. 7 has only an owner's address (as typed
		// by hand); 8 has one besides another address.
		add(5, "Carol Smith", null, "+1 555 123 4567");
		add(6, "Dave Jones", "dave@example.com", "555-987-6543");
		add(7, "Me", " Alice.Owner@Gmail.com", null);
		add(8, "Bob", "bob.work@gmail.com", null);
		add(8, null, "bob@example.com", null);

		new ContactsTask(app, null).loadContacts();
		ContactDatabaseHelper db = ContactDatabaseHelper.getInstance(app);
		// Expected: the seeded ids 1 to 4 plus 6 and 8, with 4 the only contact in Other.
		assertEquals(Set.of(1L, 2L, 3L, 4L, 6L, 8L), db.getContactIds(ContactSelectionType.All, null));
		assertEquals(Set.of(4L), db.getContactIds(ContactSelectionType.Other, null));

		String[] frank = { "4" };
		// The contact is removed from both the contacts and the raw contacts tables by its id.
		app.getContentResolver().delete(ContactsContract.Contacts.CONTENT_URI, "_id=?", frank);
		app.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, "contact_id=?", frank);
		new ContactsTask(app, null).loadContacts();
		// The reload drops id 4 from storage, which leaves Other empty.
		assertEquals(Set.of(1L, 2L, 3L, 6L, 8L), db.getContactIds(ContactSelectionType.All, null));
		assertEquals(Set.of(), db.getContactIds(ContactSelectionType.Other, null));
	}

	/** A contact of alice's account with its rows; a null name adds only the email and phone. */
	static void add(long id, String name, String email, String phone) {
		// Without a name no contact row is written, so a second call with the same id adds
		// addresses to an existing contact, as id 8 does.
		if (name != null) {
			DeviceData.add("contacts", values("_id", id, "display_name", name, "lookup", "lk" + id));
			// The raw contact ties the contact to the owner account with the Google account type.
			DeviceData.add("raw_contacts", values("contact_id", id, "account_name", "alice.owner@gmail.com", "account_type", "com.google"));
		}
		if (email != null)
			DeviceData.add("emails", values("contact_id", id, "data1", email));
		if (phone != null)
			DeviceData.add("phones", values("contact_id", id, "data1", phone));
	}

	static ContentValues values(Object... pairs) {
		ContentValues values = new ContentValues();
		// Arguments must come in pairs, key first; every value is stored as its String.valueOf
		// text, so ids go in as strings.
		for (int i = 0; i < pairs.length; i += 2)
			values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		return values;
	}
}

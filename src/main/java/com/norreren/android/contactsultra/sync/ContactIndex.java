/*
 * Indexes the contacts of one selection scope, optionally limited to one account name. Phone
 * numbers are keyed by caller-ID min-match and email addresses by exact string, and both indexes
 * are built once in the constructor from the contact repository. matchMessage looks up a message's
 * address, attaches the message to each matching contact and records those contacts in pending.
 * insertPending writes each pending contact through the repository and empties the set. When
 * assertions are on, clear requires pending to be empty, so insertPending must run before it.
 * ContactStore creates and drives these indexes.
 */
package com.norreren.android.contactsultra.sync;

import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.norreren.android.contactsultra.helpers.ContactSelectionType;
import com.norreren.android.contactsultra.helpers.EventCategory;
import com.norreren.android.contactsultra.helpers.ScreenEvent;
import com.norreren.android.contactsultra.model.Contact;
import com.norreren.android.contactsultra.model.message.AbstractMessage;
import com.norreren.android.contactsultra.model.message.EmailMessage;
import com.norreren.android.contactsultra.model.message.PhoneMessage;
import com.norreren.android.contactsultra.model.message.ShortMessage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ContactIndex {
	static final boolean assertionsOff;
	static {
		// The explicit checks in this class throw AssertionError only when assertions are enabled
		// for ContactStore's class.
		assertionsOff = ContactStore.class.desiredAssertionStatus() == false;
	}


	/**
	 * Maps a min-match key to a Set of Contact. Different numbers that share their trailing digits
	 * land in the same bucket, so a bucket only narrows the candidates.
	 */
	public final Map phoneIndex;
	/**
	 * Keys are the raw email strings with no normalisation, so a lookup matches only identical
	 * text, case included.
	 */
	public final Map emailIndex;
	/**
	 * A set, so a contact hit by many messages between flushes is inserted only once.
	 */
	public final Set pending;
	public final ContactSelectionType scope;
	public final String accountName;
	final ContactStore store;

	public ContactIndex(final ContactStore store, final ContactSelectionType scope, final String accountName) {
		this.store = store;

		this.phoneIndex = new HashMap();
		this.emailIndex = new HashMap();
		this.pending = new HashSet();
		this.scope = scope;
		this.accountName = accountName;

		buildIndex();
	}

	public void clear() {

		this.phoneIndex.clear();
		this.emailIndex.clear();

		if (!((ContactIndex.assertionsOff) || (this.pending.isEmpty())))
		{
			throw new AssertionError();
		}
	}

	private void buildIndex() {
		this.store.app.getTracker().trackEvent(EventCategory.STATE, ScreenEvent.VALUE, "BuildContactsMap", null);

		System.gc();

		final List<Contact> contacts = this.store.contactRepository.getContacts(this.scope, this.accountName);

		if (!((ContactIndex.assertionsOff) || (contacts != null)))
		{
			throw new AssertionError();
		}

		for (final Contact contact : contacts) {

			if (!((ContactIndex.assertionsOff) || (contact.phones != null)))
			{
				throw new AssertionError();
			}

			for (final String phone : contact.phones) {

				final String normalizedNumber = PhoneNumberUtils.toCallerIDMinMatch(phone);

				if (!this.phoneIndex.containsKey(normalizedNumber))
				{
					this.phoneIndex.put(normalizedNumber, new HashSet());
				}

				Set contactsForPhone = (Set)this.phoneIndex.get(normalizedNumber);
				// Set semantics keep a contact only once per key, even if it lists the same number
				// twice.
				contactsForPhone.add(contact);
			}

			if (!((ContactIndex.assertionsOff) || (contact.emails != null)))
			{
				throw new AssertionError();
			}

			for (final String email : contact.emails) {

				if (!this.emailIndex.containsKey(email))
				{
					this.emailIndex.put(email, new HashSet());
				}

				Set contactsForEmail = (Set)this.emailIndex.get(email);
				contactsForEmail.add(contact);
			}
		}
	}

	final void matchMessage(final AbstractMessage message)
	{
		if (!((ContactIndex.assertionsOff) || (message != null)))
		{
			throw new AssertionError();
		}

		Set<Contact> matches = null;

		if ((message instanceof PhoneMessage) || (message instanceof ShortMessage))
		{
			// The min-match key only selects candidates, and PhoneNumberUtils.compare below
			// confirms each one. For example, two numbers that differ only in area code share a
			// bucket, but only the contact whose number compares equal to the address is matched.
			final String normalizedNumber = PhoneNumberUtils.toCallerIDMinMatch(message.address);

			Set<Contact> contacts = (Set<Contact>) this.phoneIndex.get(normalizedNumber);

			if (contacts != null)
			{
				matches = new HashSet<Contact>();

				for (Contact contact : contacts)
				{
					for (final String cNumber : contact.phones)
					{
						if (PhoneNumberUtils.compare(cNumber, message.address)) {

							matches.add(contact);
							// One matching number is enough, so the remaining numbers of this
							// contact are skipped.
							break;
						}
					}
				}
			}
		}
		else if (message instanceof EmailMessage) {
			matches = (Set<Contact>)this.emailIndex.get(message.address);
		}
		else {
			// Message types other than phone, SMS and email match nothing, and with assertions
			// enabled they throw.
			if (!((ContactIndex.assertionsOff) || (false)))
			{
				throw new AssertionError();
			}
		}

		if (matches != null) {
			for (final Contact contact : matches) {
				// The message is added to the contact object held in the index, and it stays there
				// until insertPending writes that contact.
				contact.addMessage(message);

				this.pending.add(contact);
			}
		}
	}

	final void insertPending() {
		Log.d("ContactStoreTmp", "[" + this.accountName + "] Inserting  " + this.pending.size() + " contacts for " + scope);

		for (final Object o : this.pending) {
			store.contactRepository.insertContact((Contact)o, this.scope, this.accountName);
		}

		// Only the pending set is emptied. The contacts remain in both indexes for later messages.
		this.pending.clear();
	}
}

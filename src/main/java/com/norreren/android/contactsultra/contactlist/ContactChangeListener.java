/*
 * Implementers get exactly one of these two calls each time an edit started from the detail
 * fragment returns.
 */
package com.norreren.android.contactsultra.contactlist;

import com.norreren.android.contactsultra.model.Contact;

/**
 * Told by ContactDetailFragment when its contact was edited or deleted in the contacts app.
 */
public interface ContactChangeListener
{
	void onContactChanged(Contact contact);

	void onContactDeleted(Contact contact);
}

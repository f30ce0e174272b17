package com.norreren.android.contactsultra.contactlist;

import com.norreren.android.contactsultra.model.Contact;

import java.util.ArrayList;

/**
 * Both callbacks get the full list plus an index into it, so position must refer to that list.
 */
public interface ContactActionListener
{
	/**
	 * Called when a contact was selected
	 *
	 * @param contacts Array of all contacts
	 * @param position Position in list to selected contact
	 */
	void onContactSelected(ArrayList<Contact> contacts, int position);

	/**
	 * Called after each finished load of the list
	 *
	 * @param contacts Array of all contacts
	 * @param position Position in list to selected contact
	 */
	void onContactsLoaded(ArrayList<Contact> contacts, int position);
}

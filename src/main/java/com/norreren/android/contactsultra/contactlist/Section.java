/*
 * Holds a section title plus the fields buildSections fills in: its first row's position and
 * contact, and its sorted index.
 */
package com.norreren.android.contactsultra.contactlist;

import com.norreren.android.contactsultra.model.Contact;

abstract class Section
{

	final ContactListAdapter adapter;
	public String title;
	public int index;
	public int position;
	public Contact contact;

	public Section(ContactListAdapter adapter, String title)
	{
		this.adapter = adapter;
		this.title = null;
		// Index and position stay -1 until putSection and buildSections assign them.
		index = -1;
		position = -1;
		contact = null;
		this.title = title;
	}
}

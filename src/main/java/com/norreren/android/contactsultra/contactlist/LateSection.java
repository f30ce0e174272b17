/*
 * Pending-state section; the rank argument is not kept.
 */
package com.norreren.android.contactsultra.contactlist;

final class LateSection extends Section
{

	public LateSection(ContactListAdapter adapter, String title, int rank)
	{
		super(adapter, title);
	}
}

/*
 * Section keyed by the uppercased first letter of a display name.
 */
package com.norreren.android.contactsultra.contactlist;

final class LetterSection extends Section
{

	public LetterSection(ContactListAdapter adapter, String title)
	{
		super(adapter, title);
	}
}

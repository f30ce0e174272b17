package com.norreren.android.contactsultra.contactlist;

/**
 * The third argument is not stored. Order comes only from LateSectionComparator.
 */
final class LateSection extends Section
{

	final ContactListAdapter adapter3;

	public LateSection(ContactListAdapter adapter, String title, int lateMillis)
	{
		super(adapter, title);
		this.adapter3 = adapter;
	}
}

/*
 * Orders message-age sections by comparing each section's first-row contact through
 * LastMessageComparator.compareLastMessageDates. The fragment's sortInverted flag is read at each
 * comparison, so it sets the direction.
 */
package com.norreren.android.contactsultra.contactlist;

import com.norreren.android.contactsultra.model.LastMessageComparator;

import java.util.Comparator;

class TimeSectionComparator implements Comparator
{

	final ContactListAdapter adapter;

	TimeSectionComparator(ContactListAdapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
	public int compare(Object lhs, Object rhs)
	{
		return compareByTime((Section) lhs, (Section) rhs);
	}

	public int compareByTime(Section section1, Section section2)
	{
		return LastMessageComparator.compareLastMessageDates(section1.contact, section2.contact, adapter.fragment.sortInverted);
	}
}

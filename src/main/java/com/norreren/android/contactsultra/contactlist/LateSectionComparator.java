/*
 * Orders pending-state sections by passing each section's first-row contact to
 * PendingComparator.comparePending. The fragment's sortInverted flag is read at each comparison,
 * so the order follows its current value.
 */
package com.norreren.android.contactsultra.contactlist;

import com.norreren.android.contactsultra.model.PendingComparator;

import java.util.Comparator;

class LateSectionComparator implements Comparator
{

	final ContactListAdapter adapter;

	LateSectionComparator(ContactListAdapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
	public int compare(Object lhs, Object rhs)
	{
		return compareByLate((Section) lhs, (Section) rhs);
	}

	public int compareByLate(Section section1, Section section2)
	{
		return PendingComparator.comparePending(section1.contact, section2.contact, adapter.fragment.sortInverted);
	}
}

/*
 * Orders letter sections by comparing each section's first-row contact through
 * NameComparator.compareNames. The fragment's sortByFamilyName and sortInverted flags are read
 * afresh at each comparison.
 */
package com.norreren.android.contactsultra.contactlist;

import com.norreren.android.contactsultra.model.NameComparator;

import java.util.Comparator;

class NameSectionComparator implements Comparator
{

	final ContactListAdapter adapter;

	NameSectionComparator(ContactListAdapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
	public int compare(Object lhs, Object rhs)
	{
		return compareByName((Section) lhs, (Section) rhs);
	}

	public int compareByName(Section section1, Section section2)
	{
		return NameComparator.compareNames(section1.contact, section2.contact, adapter.fragment.sortByFamilyName, adapter.fragment.sortInverted);
	}
}

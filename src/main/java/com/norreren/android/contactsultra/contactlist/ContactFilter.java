/*
 * Narrows the contact list to entries matching a typed pattern, then hands the result back to the
 * adapter. performFiltering walks the adapter's allContacts snapshot and keeps a contact when its
 * display, first or last name, any phone, or any email contains the trimmed, lowercased pattern.
 * Each contact is added at most once. publishResults installs the result as the adapter's visible
 * rows, which also rebuilds its sections. A null or empty pattern returns the whole snapshot.
 */
package com.norreren.android.contactsultra.contactlist;

import android.widget.Filter;

import com.norreren.android.contactsultra.model.Contact;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Matches the adapter's allContacts snapshot by a substring of the name, a phone or an email.
 */
class ContactFilter extends Filter
{

	final ContactListAdapter adapter;

	ContactFilter(ContactListAdapter adapter)
	{
		super();
		this.adapter = adapter;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results)
	{
		adapter.replaceContacts((ArrayList) results.values);
		// With zero matches the adapter is invalidated rather than just changed.
		if (results.count > 0)
			adapter.notifyDataSetChanged();
		else
			adapter.notifyDataSetInvalidated();
	}

	@Override
	@SuppressWarnings("unchecked")
	protected FilterResults performFiltering(CharSequence pattern)
	{
		FilterResults results = new FilterResults();
		ArrayList filtered = new ArrayList();
		if (pattern != null && pattern.length() != 0)
		{
			// prepare pattern
			String constraint = pattern.toString().toLowerCase(Locale.getDefault()).trim();

			// The search runs over allContacts, not the currently shown rows, so widening a
			// narrowed pattern brings contacts back.
			for (int i = 0; i < adapter.allContacts.size(); i++)
			{
				Contact contact = (Contact) adapter.allContacts.get(i);

				// filter name
				boolean isContactFound = false;
				String name = (contact.displayName != null ? contact.displayName.toLowerCase(Locale.getDefault()) : "");
				String firstName = (contact.firstName != null ? contact.firstName.toLowerCase(Locale.getDefault()) : "");
				String lastName = (contact.lastName != null ? contact.lastName.toLowerCase(Locale.getDefault()) : "");
				if (name.contains(constraint) || firstName.contains(constraint) || lastName.contains(constraint))
				{
					filtered.add(contact);
					isContactFound = true;
				}

				// filter phone numbers
				if (!isContactFound)
				{
					// Phones are compared without lowercasing, so pattern "555" matches "+1 555
					// 0100" as written.
					for (String phone : contact.phones)
					{
						if (phone != null && phone.contains(constraint))
						{
							filtered.add(contact);
							isContactFound = true;
							break;
						}
					}
				}

				// filter email
				if (!isContactFound)
				{
					for (String email : contact.emails)
					{
						if (email != null && email.toLowerCase(Locale.getDefault()).contains(constraint))
						{
							filtered.add(contact);
							isContactFound = true;
							break;
						}
					}
				}
			}
			results.count = filtered.size();
			results.values = filtered;
		} else
		{
			// The snapshot list itself is returned, so after publishResults the adapter's contacts
			// and allContacts are the same list object.
			results.count = adapter.allContacts.size();
			results.values = adapter.allContacts;
		}
		return results;
	}
}

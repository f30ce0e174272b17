/*
 * Backs the contact list view and supplies fast-scroll sections for it. Rows are read from the
 * adapter's own contacts list; allContacts is a separate copy taken in updateContacts for
 * ContactFilter to search. buildSections groups rows by message age, by pending state, or by first
 * letter, depending on fragment flags. It then orders the groups with the matching comparator and
 * numbers them. replaceContacts, sort and the constructor all rebuild the sections, so the section
 * maps follow the current row order. getView binds each row through a ViewHolder and starts async
 * loads for the photo and icons.
 */
package com.norreren.android.contactsultra.contactlist;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.norreren.android.contactsultra.MyQuickContactBadge;
import com.norreren.android.contactsultra.R;
import com.norreren.android.contactsultra.helpers.ContactPhoto;
import com.norreren.android.contactsultra.helpers.PhotoLoadTask;
import com.norreren.android.contactsultra.model.Contact;
import com.norreren.android.contactsultra.model.message.AbstractMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

class ContactListAdapter extends ArrayAdapter<Contact> implements Filterable, SectionIndexer
{

	/**
	 * The flag follows ContactsListFragment's assertion status, and it gates only the null check
	 * in replaceContacts.
	 */
	private static final boolean assertionsDisabled = !ContactsListFragment.class.desiredAssertionStatus();

	final ContactsListFragment fragment;
	/**
	 * The list that backs the rows; getCount and getContact read it.
	 */
	private ArrayList contacts = null;
	/**
	 * Full contact set for filtering; it is assigned only in updateContacts and stays null until
	 * then.
	 */
	ArrayList allContacts = null;
	/**
	 * Maps each row position to its Section; sectionsByKey maps a title to the single Section kept
	 * for it.
	 */
	private HashMap positionSections = null;
	private HashMap sectionsByKey = null;
	/**
	 * Titles in comparator order; sectionTitles[i] belongs to the Section whose index is i.
	 */
	private String sectionTitles[] = null;


	@Override
	public Contact getItem(int position)
	{
		return getContact(position);
	}

	/**
	 * The same list goes to ArrayAdapter and to this.contacts, and sections are built at once.
	 */
	public ContactListAdapter(ContactsListFragment fragment, ArrayList contacts)
	{
		super(fragment.getActivity(), 0, contacts);
		this.fragment = fragment;
		this.contacts = contacts;

		buildSections();
	}

	@Override
	public Object[] getSections()
	{
		return sectionTitles;
	}

	@Override
	public int getSectionForPosition(int position)
	{
		// Positions past the end fall into the last section, e.g. with 10 rows position 10 gives
		// sectionTitles.length - 1.
		return (position < getCount()) ? ((Section) (positionSections.get(Integer.valueOf(position)))).index : sectionTitles.length - 1;
	}

	@Override
	public int getPositionForSection(int sectionIndex)
	{
		// An out-of-range section index jumps to the last row.
		return (sectionIndex < sectionTitles.length) ? ((Section) (sectionsByKey.get(sectionTitles[sectionIndex]))).position : getCount() - 1;
	}

	@Override
	public int getCount()
	{
		return contacts == null ? 0 : contacts.size();
	}

	public Contact getContact(int position)
	{
		return (Contact) contacts.get(position);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			// A layout is inflated only when no recycled view is given; its holder is kept in the
			// view's tag.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_contact_ref, null);

			holder = new ViewHolder(fragment);
			holder.badge = ((MyQuickContactBadge) convertView.findViewById(R.id.quickbadge));
			holder.titleView = (TextView) convertView.findViewById(R.id.list_item_titleTextView);
			holder.dateView = (TextView) convertView.findViewById(R.id.list_item_dateTextView);
			holder.messageIconView = (ImageView) convertView.findViewById(R.id.list_message_icon);
			holder.subjectView = (TextView) convertView.findViewById(R.id.list_item_subject);
			holder.warningIconView = (ImageView) convertView.findViewById(R.id.list_item_warningIcon);
			holder.warningLayout = (LinearLayout) convertView.findViewById(R.id.list_item_warningLayout);
			holder.messageIconTask = null;
			holder.warningIconTask = null;
			holder.photoTask = null;
			holder.photoUri = null;
			// A key of -1 means no icon has been requested for this row yet.
			holder.messageIconKey = -1;
			holder.warningIconKey = -1;
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// This guard keeps getContact from being called on an empty list.
		if (getCount() != 0)
		{
			Contact contact = getContact(position);

			// The Uri is compared by reference, so an equal but distinct Uri object still reloads
			// the photo. The old task is cancelled so that its late result cannot land on a reused
			// row.
			if (holder.photoUri != contact.lookupUri)
			{
				if (holder.photoTask != null)
					holder.photoTask.cancel(true);
				holder.photoTask = new PhotoLoadTask(fragment.getActivity(), contact.lookupUri, holder.badge, false);
				holder.photoTask.execute(new Void[0]);
				holder.photoUri = contact.lookupUri;
			}

			holder.titleView.setText(contact.displayName);

			String date = null;
			// With no dated last message the date is null, which clears the text left by a
			// previous contact.
			if (contact.getLastMessage() != null && contact.getLastMessage().date != null)
				date = (String) DateUtils.getRelativeTimeSpanString(contact.getLastMessage().date.getTime());
			holder.dateView.setText(date);

			String subject = AbstractMessage.titleOf(contact.getLastMessage(), fragment.getResources());
			holder.subjectView.setText(subject);

			// An in-flight load is cancelled only when the row now needs a different icon or none.
			// This keeps a recycled row from showing the previous contact's icon. The key is reset
			// with it, so a later contact that needs that icon loads it again.
			if (holder.messageIconTask != null
					&& (contact.getLastMessage() == null || contact.getLastMessage().getIconRes() != holder.messageIconKey))
			{
				holder.messageIconTask.cancel(true);
				holder.messageIconKey = -1;
			}
			// A warning load is cancelled whenever the contact's icon id differs from the one
			// being loaded.
			if (holder.warningIconTask != null
					&& holder.warningIconKey != contact.getIconResId())
			{
				holder.warningIconTask.cancel(true);
				holder.warningIconKey = -1;
			}

			if (contact.getLastMessage() != null)
			{
				// A new load starts only when the needed icon differs from the loaded key, so a
				// reused row needing the same icon skips the load.
				if (contact.getLastMessage().getIconRes() != holder.messageIconKey)
				{
					holder.messageIconTask = new ContactPhoto(fragment.getActivity(), contact.getLastMessage().getIconRes(),
							holder.messageIconView);
					holder.messageIconTask.execute(new Void[0]);
					holder.messageIconKey = contact.getLastMessage().getIconRes();
				}

				holder.warningLayout.setVisibility(View.VISIBLE);
				// The warning row is shown only for contacts with a last message, and its icon
				// only when getIconResId is positive.
				if (contact.getIconResId() > 0)
				{
					holder.warningIconView.setVisibility(View.VISIBLE);
					if (holder.warningIconKey != contact.getIconResId())
					{
						holder.warningIconTask = new ContactPhoto(fragment.getActivity(), contact.getIconResId(), holder.warningIconView);
						holder.warningIconTask.execute(new Void[0]);
						holder.warningIconKey = contact.getIconResId();
					}
				} else
				{
					holder.warningIconView.setVisibility(View.GONE);
				}
			} else
			{
				holder.warningLayout.setVisibility(View.GONE);
			}

			// Every row gets a background, so a reused view does not keep the selected colour.
			if (position == fragment.selectedPosition && fragment.changeColorOnClick)
				convertView.setBackgroundColor(fragment.getResources().getColor(R.color.listItemSelected));
			else
				convertView.setBackgroundColor(fragment.getResources().getColor(R.color.transparent));
		}
		return convertView;
	}

	@Override
	public Filter getFilter()
	{
		// A new filter is built for each call; it keeps no state of its own beyond the adapter.
		return new ContactFilter(this);
	}

	@Override
	public void sort(Comparator comparator)
	{
		// The rows come from this.contacts, not from the ArrayAdapter's own copy.
		Collections.sort(contacts, comparator);
		// Positions change after sorting, so sections are rebuilt.
		super.sort(comparator);
		buildSections();
	}

	public void updateContacts(ArrayList contacts)
	{
		replaceContacts(contacts);
		// The copy is taken after replaceContacts, so later filtering replaces contacts without
		// altering allContacts.
		allContacts = new ArrayList(this.contacts);
		notifyDataSetChanged();
	}

	public ArrayList getContacts()
	{
		return contacts;
	}

	final void replaceContacts(ArrayList contacts)
	{
		// With assertions off, a null list leaves getCount at 0 and skips rebuilding the sections.
		if (!assertionsDisabled && contacts == null)
			throw new AssertionError();
		this.contacts = contacts;
		// Inserting each contact at index 0 leaves ArrayAdapter's own list reversed, e.g. [A,B,C]
		// becomes [C,B,A]. The rows still follow this.contacts.
		clear();
		if (this.contacts != null)
		{
			for (Iterator iterator = this.contacts.iterator(); iterator.hasNext(); insert((Contact) iterator.next(), 0))
				;
			buildSections();
		}
	}

	@SuppressLint("UseSparseArrays")
	private void buildSections()
	{
		// Both maps start fresh, so sections from an earlier mode or order do not linger.
		positionSections = new HashMap();
		sectionsByKey = new HashMap();
		Comparator comparator;

		// by time
		if (fragment.sortByDateChronological)
		{
			comparator = new TimeSectionComparator(this);

			Resources resources = fragment.getResources();
			List sections = new ArrayList();
			// Thresholds rise in milliseconds; the last one, Long.MAX_VALUE, marks contacts
			// without a date.
			sections.add(new TimeSection(this, resources.getString(R.string.sectionTime1h), 0));
			sections.add(new TimeSection(this, resources.getString(R.string.sectionTime1d), DateUtils.DAY_IN_MILLIS));
			sections.add(new TimeSection(this, resources.getString(R.string.sectionTime2d), 2 * DateUtils.DAY_IN_MILLIS));
			sections.add(new TimeSection(this, resources.getString(R.string.sectionTime3d), 3 * DateUtils.DAY_IN_MILLIS));
			sections.add(new TimeSection(this, resources.getString(R.string.sectionTime1w), DateUtils.WEEK_IN_MILLIS));
			sections.add(new TimeSection(this, resources.getString(R.string.sectionTime2w), 2 * DateUtils.WEEK_IN_MILLIS));
			sections.add(new TimeSection(this, resources.getString(R.string.sectionTime1m), 30 * DateUtils.DAY_IN_MILLIS));
			sections.add(new TimeSection(this, resources.getString(R.string.sectionTime3m), 3 * 30 * DateUtils.DAY_IN_MILLIS));
			sections.add(new TimeSection(this, resources.getString(R.string.sectionTime6m), 6 * 30 * DateUtils.DAY_IN_MILLIS));
			sections.add(new TimeSection(this, resources.getString(R.string.sectionTime1y), 365 * DateUtils.DAY_IN_MILLIS));
			sections.add(new TimeSection(this, resources.getString(R.string.sectionTimeMore), 2 * 365 * DateUtils.DAY_IN_MILLIS));
			sections.add(new TimeSection(this, resources.getString(R.string.sectionTimeUnknown), Long.MAX_VALUE));

			// A single "now" is used for all rows, so every age is measured against the same
			// moment.
			long now = new Date().getTime();
			for (int position = 0; position < getCount(); position++)
			{
				Section section = null;
				AbstractMessage lastMessage = getContact(position).getLastMessage();
				if (lastMessage != null && lastMessage.date != null)
				{
					// Section i is chosen when the age is above its threshold and below the next
					// one. For example, an age of 36h is above 1 day and below 2 days, so it goes
					// to sectionTime1d.
					for (int i = 0; i < sections.size(); i++)
					{
						if (now - lastMessage.date.getTime() > ((TimeSection) sections.get(i)).thresholdMillis)
						{
							if (i < sections.size() - 1)
							{
								if (now - lastMessage.date.getTime() < ((TimeSection) sections.get(i + 1)).thresholdMillis)
								{
									section = (Section) sections.get(i);
									break;
								}
							} else
							{
								section = (Section) sections.get(i);
							}
						}
					}
				} else
				{
					// A contact with no last message or no date goes to the last, unknown section.
					section = (Section) sections.get(sections.size() - 1);
				}
				// An age that is zero, negative, or exactly equal to a threshold matches no range
				// and falls into the first section.
				if (section == null)
					section = (Section) sections.get(0);

				putSection(position, section);
			}
		}

		// by late
		else if (fragment.sortByDateGrouped)
		{
			comparator = new LateSectionComparator(this);

			Resources resources = fragment.getResources();
			List sections = new ArrayList();
			// Only the title takes part in grouping; the order of these sections comes from
			// LateSectionComparator.
			sections.add(new LateSection(this, resources.getString(R.string.sectionLateWarning), 0));
			sections.add(new LateSection(this, resources.getString(R.string.sectionLateOK), 1));
			sections.add(new LateSection(this, resources.getString(R.string.sectionLateUnknown), 2));

			for (int position = 0; position < getCount(); position++)
			{
				Section section;
				// No last message goes to the unknown section; otherwise isPending decides the
				// section.
				if (getContact(position).getLastMessage() != null)
				{
					if (getContact(position).isPending())
						section = (Section) sections.get(0);
					else
						section = (Section) sections.get(1);
				} else
				{
					section = (Section) sections.get(2);
				}
				putSection(position, section);
			}
		}

		// by contact name
		else
		{
			comparator = new NameSectionComparator(this);

			Section section;
			for (int position = 0; position < getCount(); position++)
			{

				// A contact with an empty name gets the key "", so all such contacts share one
				// section titled "".
				String name = getContact(position).getDisplayName(fragment.sortByFamilyName);
				String firstLetter = "";
				if (!name.isEmpty())
					firstLetter = name.substring(0, 1).toUpperCase(Locale.getDefault());
				// A new LetterSection is made for each row, but putSection keeps only the first
				// one made for each title.
				section = new LetterSection(this, firstLetter);
				putSection(position, section);
			}
		}

		// Sections are ordered by comparing the contact of each section's first row; indexes and
		// titles then follow that order.
		ArrayList sections = new ArrayList(sectionsByKey.values());
		Collections.sort(sections, comparator);

		sectionTitles = new String[sections.size()];
		for (int sectionIndex = 0; sectionIndex < sections.size(); sectionIndex++)
		{
			Section section = (Section) sections.get(sectionIndex);
			section.index = sectionIndex;
			sectionTitles[sectionIndex] = section.title;
		}
	}

	/**
	 * The first, lowest position seen for a title becomes its section's position and contact.
	 * Later rows with that title reuse the stored instance.
	 */
	private void putSection(int position, Section section)
	{
		if (!sectionsByKey.containsKey(section.title))
		{
			section.position = position;
			section.contact = getContact(position);
			sectionsByKey.put(section.title, section);
		} else
		{
			section = (Section) sectionsByKey.get(section.title);
		}

		// Every row gets an entry, so getSectionForPosition resolves any position from 0 to
		// getCount() - 1.
		positionSections.put(Integer.valueOf(position), section);
	}
}

/*
 * Supplies the rows of a home-screen collection widget. On each data-set change it loads every
 * stored contact from ContactDatabaseHelper, sorts them with LastMessageComparator and swaps the
 * new list in. getViewAt then builds one row per contact, showing its name and the title of its
 * last message. The contacts field is the only shared state, and getCount and getViewAt read
 * whatever the last reload stored.
 */
package com.norreren.android.contactsultra.widgets;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.norreren.android.contactsultra.R;
import com.norreren.android.contactsultra.helpers.ContactDatabaseHelper;
import com.norreren.android.contactsultra.helpers.ContactSelectionType;
import com.norreren.android.contactsultra.model.Contact;
import com.norreren.android.contactsultra.model.LastMessageComparator;
import com.norreren.android.contactsultra.model.message.AbstractMessage;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Rows of the widget's list: the stored contacts of all accounts, in the list's default
 * last-message order (family name first, not inverted).
 */
public class ContactsWidgetFactory implements RemoteViewsService.RemoteViewsFactory {
	private final Context context;
	/**
	 * Starts empty, so getCount returns 0 until the first onDataSetChanged runs.
	 */
	private ArrayList<Contact> contacts = new ArrayList<Contact>();

	public ContactsWidgetFactory(Context context, Intent intent) {
		this.context = context;
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onDataSetChanged() {
		// Loaded into a local list and sorted before the assignment, so the field only ever holds
		// a fully sorted list.
		ArrayList<Contact> loaded = ContactDatabaseHelper.getInstance(context).getContacts(ContactSelectionType.All, null);
		Collections.sort(loaded, new LastMessageComparator(true, false));
		contacts = loaded;
	}

	@Override
	public void onDestroy() {
		contacts.clear();
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public RemoteViews getViewAt(int position) {
		// position is below getCount(), which reads this same list.
		Contact contact = contacts.get(position);
		RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_item_contact);
		row.setTextViewText(R.id.widget_item_nameTextView, contact.displayName);
		row.setTextViewText(R.id.widget_item_subjectTextView,
				AbstractMessage.titleOf(contact.getLastMessage(), context.getResources()));
		// The provider's template opens the contact list; a row needs a fill-in intent to be tappable.
		row.setOnClickFillInIntent(R.id.widget_item, new Intent());
		return row;
	}

	@Override
	public RemoteViews getLoadingView() {
		// Returning null makes the widget host use its default loading view.
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, which is why hasStableIds reports false: after a reload the
		// same id can name another contact.
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
}

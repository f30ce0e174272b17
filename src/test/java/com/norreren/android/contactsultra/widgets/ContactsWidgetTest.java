/*
 * Checks the contacts widget from end to end under Robolectric. Two contacts with one SMS each are
 * stored and a widget is created through ContactsWidgetProvider. Its list's remote adapter must
 * point at WidgetService, and the factory that service returns must list both contacts, newest
 * message first, showing the name and message body in each row.
 */
package com.norreren.android.contactsultra.widgets;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.norreren.android.contactsultra.DeviceData;
import com.norreren.android.contactsultra.R;
import com.norreren.android.contactsultra.helpers.ContactDatabaseHelper;
import com.norreren.android.contactsultra.helpers.ContactSelectionType;
import com.norreren.android.contactsultra.model.Contact;
import com.norreren.android.contactsultra.model.message.AbstractMessage;
import com.norreren.android.contactsultra.model.message.ShortMessage;
import com.norreren.android.contactsultra.services.WidgetService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsWidgetTest {
	@Test
	public void widgetListsStoredContactsByLastMessage() {
		Application app = RuntimeEnvironment.getApplication();
		DeviceData.install(app);
		ContactDatabaseHelper db = ContactDatabaseHelper.getInstance(app);
		store(db, 1, "Carol Smith", "+1 555 123 4567", 300, "Older news");
		store(db, 2, "Dave Jones", "555-987-6543", 10, "Newest news");

		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		// Re-applied views have no AppWidgetHostView parent, and RemoteViews then drops the remote adapter.
		shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(true);
		int widgetId = shadowOf(manager).createWidget(ContactsWidgetProvider.class, R.layout.widget_contacts);
		ListView list = shadowOf(manager).getViewFor(widgetId).findViewById(R.id.widget_list);
		// Read by reflection from the list's adapter to learn which service the widget binds its
		// rows to; the same intent then builds that service.
		Intent intent = ReflectionHelpers.callInstanceMethod(list.getAdapter(), "getRemoteViewsServiceIntent");
		assertEquals(WidgetService.class.getName(), intent.getComponent().getClassName());

		RemoteViewsService.RemoteViewsFactory factory =
				Robolectric.buildService(WidgetService.class, intent).create().get().onGetViewFactory(intent);
		// Both are called before getCount so that the factory has loaded its rows.
		factory.onCreate();
		factory.onDataSetChanged();
		assertEquals(2, factory.getCount());
		// Dave's SMS is 10 minutes old and Carol's 300, so Dave comes first.
		String[][] expected = { { "Dave Jones", "Newest news" }, { "Carol Smith", "Older news" } };
		for (int i = 0; i < expected.length; i++) {
			// Each RemoteViews is applied into a throwaway FrameLayout parent to produce real
			// views to read.
			View row = factory.getViewAt(i).apply(app, new FrameLayout(app));
			assertEquals(expected[i][0], ((TextView) row.findViewById(R.id.widget_item_nameTextView)).getText().toString());
			assertEquals(expected[i][1], ((TextView) row.findViewById(R.id.widget_item_subjectTextView)).getText().toString());
		}
	}

	/**
	 * Stores one contact with one SMS for its phone, minutesAgo minutes back, under the All
	 * selection with no account.
	 */
	static void store(ContactDatabaseHelper db, long id, String name, String phone, long minutesAgo, String body) {
		Contact contact = new Contact(Uri.parse("content://com.android.contacts/contacts/lookup/lk" + id));
		contact.contactId = id;
		contact.displayName = name;
		contact.phones.add(phone);
		// Type 1 is Telephony's inbox type; minutesAgo is a long, so the product is computed as a
		// long.
		AbstractMessage message = new ShortMessage(new Date(System.currentTimeMillis() - minutesAgo * 60000),
				"alice.owner@gmail.com", phone, 1, body);
		// Saved and attached to the contact before the contact is inserted, so the contact goes in
		// with it already attached.
		db.saveMessage(message);
		contact.addMessage(message);
		db.insertContact(contact, ContactSelectionType.All, null);
	}
}

/*
 * Tests two background jobs against the device content that DeviceData seeds. ImapService's device
 * sync must import calls and SMS into the conversations table and record the newest processed
 * times, and ContactsService must post a waiting-contacts notification at most once a day.
 * ImapService.onHandleIntent is called directly, and the test runs the looper until the
 * sync-finished broadcast arrives, whereas ContactsService finishes its work inside
 * onHandleIntent.
 */
package com.norreren.android.contactsultra.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.Telephony;

import com.norreren.android.contactsultra.ContactsUltraApplication;
import com.norreren.android.contactsultra.DeviceData;
import com.norreren.android.contactsultra.R;
import com.norreren.android.contactsultra.StartApp;
import com.norreren.android.contactsultra.helpers.AbstractAccount;
import com.norreren.android.contactsultra.helpers.AccountsHelper;
import com.norreren.android.contactsultra.helpers.ContactDatabaseHelper;
import com.norreren.android.contactsultra.helpers.ContactSelectionType;
import com.norreren.android.contactsultra.helpers.DeviceAccount;
import com.norreren.android.contactsultra.model.Contact;
import com.norreren.android.contactsultra.model.message.PhoneMessage;
import com.norreren.android.contactsultra.model.message.ShortMessage;
import com.norreren.android.contactsultra.sync.AccountSynchronizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {
	ContactsUltraApplication app;

	@Before
	public void setUp() {
		app = (ContactsUltraApplication) RuntimeEnvironment.getApplication();
		DeviceData.install(app);
	}

	@Test
	public void deviceSyncImportsCallsAndSmsNewerThanTheProcessedTimes() throws Exception {
		new com.norreren.android.contactsultra.model.ContactsTask(app, null).loadContacts();
		app.finishBootstrap();
		// Only the device account syncs here: two Gmail auth broadcasts at once would both reach the one
		// NotificationReceiver instance the host keeps for the manifest, which it cannot finish twice.
		for (AbstractAccount account : AccountsHelper.getInstance(app).getSyncAccounts())
			account.setSyncEnabled(account instanceof DeviceAccount);
		ImapService service = Robolectric.buildService(ImapService.class).create().get();
		service.onHandleIntent(new Intent(app, ImapService.class));
		// Waits for the first broadcast whose action is the literal string "ACTION_SYNC_FINISHED".
		StartApp.idleUntil(() -> broadcasts("ACTION_SYNC_FINISHED").size() == 1);

		SQLiteDatabase db = ContactDatabaseHelper.getInstance(app).getWritableDatabase();
		// Addresses are stored with their digits reversed, as the second run shows: number
		// 5552223333 becomes 3333222555. ph marks calls and sm marks SMS.
		assertEquals(List.of("3333222555 sm", "3456789555 ph", "3456789555 sm", "7654321555 ph"), rows(db));
		Contact dave = null;
		for (Object contact : ContactDatabaseHelper.getInstance(app).getContacts(ContactSelectionType.All, null))
			if (((Contact) contact).displayName.equals("Dave Jones"))
				dave = (Contact) contact;
		// Dave's call is older than his SMS, and between them he has one incoming and one outgoing
		// message.
		assertTrue(dave.getFirstMessage() instanceof PhoneMessage);
		assertTrue(dave.getLastMessage() instanceof ShortMessage);
		assertEquals(1, dave.incomingCount);
		assertEquals(1, dave.outgoingCount);
		DeviceAccount device = new DeviceAccount(app);
		// Each processed time equals the newest stored date of its type, which the second run
		// relies on to skip rows already read.
		assertEquals(newest(db, "ph"), device.getLastPhoneProcTime());
		assertEquals(newest(db, "sm"), device.getLastSmsProcTime());
		// Both the started and the finished broadcast carry the device account id as their account
		// extra.
		assertTrue(broadcasts(AccountSynchronizer.ACTION_IMAP_STARTED).contains(device.getAccountId()));
		assertTrue(broadcasts(AccountSynchronizer.ACTION_IMAP_FINISHED).contains(device.getAccountId()));

		// Emptied so that any row read again would show up.
		db.delete("conversations", null, null);
		// A new call added to the device data; with the table emptied, it is the only row the
		// second run may bring in.
		ContentValues call = new ContentValues();
		call.put("number", "5552223333");
		call.put("date", 5);
		call.put("duration", 30);
		call.put("type", CallLog.Calls.INCOMING_TYPE);
		DeviceData.add("calls", call);
		service.onHandleIntent(new Intent(app, ImapService.class));
		StartApp.idleUntil(() -> broadcasts("ACTION_SYNC_FINISHED").size() == 2);
		assertEquals(List.of("3333222555 ph"), rows(db));
		assertEquals(newest(db, "ph"), device.getLastPhoneProcTime());
	}

	@Test
	public void contactsServiceNotifiesOfWaitingContactsAtMostOnceADay() {
		ContactDatabaseHelper db = ContactDatabaseHelper.getInstance(app);
		// Three messages: an incoming SMS and an incoming call from two different numbers, and one
		// sent SMS.
		db.saveMessage(new ShortMessage(new Date(), "Device", "555-987-6543", Telephony.Sms.MESSAGE_TYPE_INBOX, "Hi"));
		db.saveMessage(new PhoneMessage(new Date(), "Device", "5551234567", CallLog.Calls.INCOMING_TYPE, 10));
		db.saveMessage(new ShortMessage(new Date(), "Device", "5552223333", Telephony.Sms.MESSAGE_TYPE_SENT, "Ok"));
		ContactsService service = Robolectric.buildService(ContactsService.class).create().get();
		NotificationManager manager = app.getSystemService(NotificationManager.class);

		// The work is done before onHandleIntent returns and the service may stop.
		service.onHandleIntent(null);
		Notification notification = shadowOf(manager).getNotification(1);
		// Notification id 1, with its text formatted with a count of 2.
		assertEquals(String.format(app.getString(R.string.notificationText2), 2), shadowOf(notification).getContentText());

		manager.cancelAll();
		// A second run straight after finds the last-shown time too recent and posts nothing.
		service.onHandleIntent(null);
		assertEquals(0, shadowOf(manager).size());

		// Moved back exactly 24 hours, which is already enough for the next run to notify again.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putLong("PREF_NOTIFICATION_LAST_SHOWN", System.currentTimeMillis() - 24 * 3600000L).commit();
		service.onHandleIntent(null);
		assertEquals(1, shadowOf(manager).size());
	}

	List<Object> broadcasts(String action) {
		List<Object> accounts = new ArrayList<>();
		// Collects each matching broadcast's account extra; the callers compare these to the
		// account id through List.contains, which uses equals.
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if (action.equals(intent.getAction()))
				accounts.add(intent.getParcelableExtra(AccountSynchronizer.EXTRA_ACCOUNT));
		return accounts;
	}

	static List<String> rows(SQLiteDatabase db) {
		List<String> rows = new ArrayList<>();
		// ORDER BY 1 sorts by the concatenated string, so the expected list is alphabetical.
		try (Cursor cursor = db.rawQuery("SELECT address || ' ' || type FROM conversations ORDER BY 1", null)) {
			while (cursor.moveToNext())
				rows.add(cursor.getString(0));
		}
		return rows;
	}

	static long newest(SQLiteDatabase db, String type) {
		// max(date) over one type; the test calls this only after rows of that type exist.
		try (Cursor cursor = db.rawQuery("SELECT max(date) FROM conversations WHERE type = ?", new String[] { type })) {
			cursor.moveToFirst();
			return cursor.getLong(0);
		}
	}
}

/*
 * Runs ImapService's Gmail sync against a GreenMail IMAP server on a free loopback port, which
 * JavaMail reaches through system properties set before each test and cleared after it. setUp
 * loads contacts for alice and for the device, finishes the app's bootstrap and turns device sync
 * off, so only the Gmail accounts sync. The first test checks which messages from which folders
 * are stored, how Carol's summary is computed, and that later syncs import only new mail. The
 * second checks the error codes and the notification left behind by failed authentication.
 */
package com.norreren.android.contactsultra.services;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.norreren.android.contactsultra.ContactsUltraApplication;
import com.norreren.android.contactsultra.DeviceData;
import com.norreren.android.contactsultra.StartApp;
import com.norreren.android.contactsultra.helpers.AccountsHelper;
import com.norreren.android.contactsultra.helpers.ContactDatabaseHelper;
import com.norreren.android.contactsultra.helpers.ContactSelectionType;
import com.norreren.android.contactsultra.helpers.DeviceAccount;
import com.norreren.android.contactsultra.model.Contact;
import com.norreren.android.contactsultra.model.ContactsTask;
import com.norreren.android.contactsultra.model.message.EmailMessage;
import com.norreren.android.contactsultra.sync.AccountSynchronizer;
import com.norreren.android.contactsultra.sync.SyncError;

import jakarta.mail.Flags;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Gmail sync through ImapService against a GreenMail IMAP server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class GmailSyncTest {
	static final String ALICE = "alice.owner@gmail.com";
	/**
	 * Paired by index with the values set in setUp, and cleared by name in tearDown.
	 */
	static final String[] PROPS = { "mail.store.protocol", "mail.imap.host", "mail.imap.port", "mail.imap.sasl.enable" };
	ContactsUltraApplication app;
	GreenMail server;
	GreenMailUser user;
	Account alice = new Account(ALICE, "com.google");
	Account bob = new Account("bob.work@gmail.com", "com.google");

	@Before
	public void setUp() {
		app = (ContactsUltraApplication) RuntimeEnvironment.getApplication();
		DeviceData.install(app);
		new ContactsTask(app, alice).loadContacts();
		new ContactsTask(app, null).loadContacts();
		app.finishBootstrap();
		new DeviceAccount(app).setSyncEnabled(false);
		// Port 0 with dynamicPort() lets the server pick a free port, which is read back into the
		// property values below.
		server = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAP).dynamicPort());
		server.start();
		// The password is the token the server accepts; sync() changes it to each new token.
		user = server.setUser(ALICE, "token-1");
		String[] values = { "imap", "127.0.0.1", Integer.toString(server.getImap().getPort()), "false" };
		for (int i = 0; i < PROPS.length; i++)
			System.setProperty(PROPS[i], values[i]);
	}

	@After
	public void tearDown() {
		server.stop();
		for (String name : PROPS)
			System.clearProperty(name);
	}

	@Test
	public void importsNewMailOfAllFoldersOnce() throws Exception {
		// Bob is switched off here so that only alice syncs; in the failure test he stays on and
		// has no token.
		AccountsHelper.getInstance(app).getSyncAccount(bob).setSyncEnabled(false);
		user.deliver(mail("Carol Smith <Carol@Example.com>", "To: " + ALICE, "Lunch", 2));
		server.getManagers().getImapHostManager().createMailbox(user, "Sent").appendMessage(
				mail(ALICE, "To: carol@example.com\r\nCc: Erin@example.com\r\nBcc: dave@example.com", "Plans", 3), new Flags(), new Date());
		server.getManagers().getImapHostManager().getInbox(user).appendMessage(
				mail(ALICE, "To: frank@example.com", "Draft", 1), new Flags(Flags.Flag.DRAFT), new Date());
		sync("token-1");

		SQLiteDatabase db = ContactDatabaseHelper.getInstance(app).getWritableDatabase();
		// One row per address and header, with rawtype 0 for From, 1 for To, 2 for Cc and 3 for
		// Bcc. Addresses are lower-cased and the Bcc recipient is kept.
		assertEquals(List.of("carol@example.com 0 Lunch", "carol@example.com 1 Plans", "erin@example.com 2 Plans",
				"dave@example.com 3 Plans"), rows(db));
		for (ContactSelectionType scope : new ContactSelectionType[] { ContactSelectionType.Single, ContactSelectionType.All }) {
			Contact carol = null;
			for (Object contact : ContactDatabaseHelper.getInstance(app).getContacts(scope, ALICE))
				if (((Contact) contact).displayName.equals("Carol Smith"))
					carol = (Contact) contact;
			// Lunch, two hours old, is newer than Plans at three hours, so it is Carol's last
			// message; Lunch counts as incoming and Plans as outgoing.
			assertEquals("Lunch", ((EmailMessage) carol.getLastMessage()).subject);
			assertEquals(1, carol.incomingCount);
			assertEquals(1, carol.outgoingCount);
		}

		// Only the new mail comes in, by the stored uid range and, with the range reset, by the stored uids.
		db.delete("conversations", null, null);
		user.deliver(mail("erin@example.com", "To: " + ALICE, "Later", 1));
		sync("token-2");
		assertEquals(List.of("erin@example.com 0 Later"), rows(db));
		db.delete("conversations", null, null);
		// Sets every folder's row, Inbox and Sent alike.
		db.execSQL("UPDATE folders_info SET uid_previous = 1");
		sync("token-3");
		assertEquals(List.of(), rows(db));
		// and the range starts at the newest uid again, though its first message was a known one
		assertEquals(List.of("2", "4"), column(db, "SELECT uid_previous FROM folders_info ORDER BY uid_previous"));
		assertEquals(SyncError.NO_ERROR.getCode(), AccountsHelper.getInstance(app).getSyncAccount(alice).getErrorCode());
	}

	@Test
	public void authFailuresAreStoredAndNotified() throws Exception {
		// The server still holds password token-1, so alice's token "wrong" is refused.
		sync("wrong");
		assertEquals(SyncError.AUTH_EXCEPTION.getCode(), AccountsHelper.getInstance(app).getSyncAccount(alice).getErrorCode());
		// Bob's sync is enabled in this test, but no token was ever set for him.
		assertEquals(SyncError.TOKEN_NULL.getCode(), AccountsHelper.getInstance(app).getSyncAccount(bob).getErrorCode());
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		assertEquals(1, shadowOf(manager).size());
		// The single posted notification carries bob's name as its tag and id 0.
		assertNotNull(shadowOf(manager).getNotification(bob.name, 0));
		assertEquals(1, count(AccountSynchronizer.ACTION_SHOW_AUTH_NOTIFICATION));
	}

	/**
	 * Runs ImapService once, the host's authenticator handing out a new token for alice that the
	 * server accepts, or "wrong", which it does not.
	 */
	void sync(String token) throws Exception {
		// The server password changes along with the token, so each new token is accepted, while
		// "wrong" leaves the previous password in place.
		if (!token.equals("wrong"))
			user.setPassword(token);
		AccountManager.get(app).setAuthToken(alice, "oauth2:https://mail.google.com/", token);
		// onHandleIntent is called directly on the created service instead of through
		// startService; the wait below covers syncs still running after it returns.
		ImapService service = Robolectric.buildService(ImapService.class).create().get();
		service.onHandleIntent(new Intent(app, ImapService.class));
		// Each sync ends with its account no longer queued.
		AccountsHelper helper = AccountsHelper.getInstance(app);
		StartApp.idleUntil(() -> !helper.getSyncAccount(alice).isQueued() && !helper.getSyncAccount(bob).isQueued());
	}

	/**
	 * Counts sent broadcasts with the given action, as recorded by Robolectric's shadow of the
	 * application.
	 */
	int count(String action) {
		int n = 0;
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if (action.equals(intent.getAction()))
				n++;
		return n;
	}

	static MimeMessage mail(String from, String recipients, String subject, int hoursAgo) throws Exception {
		// Builds raw message text with CRLF line ends; recipients is one or more whole header
		// lines, and the Date header lies hoursAgo hours back. The long 3600000L keeps the product
		// from overflowing int.
		String text = "From: " + from + "\r\n" + recipients + "\r\nSubject: " + subject + "\r\nDate: "
				+ new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).format(new Date(System.currentTimeMillis() - hoursAgo * 3600000L))
				+ "\r\n\r\nHello\r\n";
		return new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(text.getBytes(StandardCharsets.US_ASCII)));
	}

	static List<String> rows(SQLiteDatabase db) {
		// Sorting by rawtype, then _id, fixes the order of the expected lists.
		return column(db, "SELECT address || ' ' || rawtype || ' ' || content FROM conversations ORDER BY rawtype, _id");
	}

	static List<String> column(SQLiteDatabase db, String sql) {
		List<String> rows = new ArrayList<>();
		try (Cursor cursor = db.rawQuery(sql, null)) {
			while (cursor.moveToNext())
				rows.add(cursor.getString(0));
		}
		return rows;
	}
}

/*
 * Exercises the settings screen, which shows one row per sync account in the order getSyncAccounts
 * returns and reflects each account's stored state. Tests set state through the AbstractAccount
 * objects before open() builds the activity, then read row views by child index with the text and
 * shown helpers. Other tests send IMAP progress and finish broadcasts, raise the auth notice while
 * the screen is resumed and while it is paused, and click menu items and buttons to check the
 * intents and services these start.
 */
package com.norreren.android.contactsultra;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.Tracker;
import com.norreren.android.contactsultra.activities.ContactsListActivity;
import com.norreren.android.contactsultra.activities.SettingsActivity;
import com.norreren.android.contactsultra.helpers.AbstractAccount;
import com.norreren.android.contactsultra.helpers.AccountsHelper;
import com.norreren.android.contactsultra.receivers.NotificationReceiver;
import com.norreren.android.contactsultra.services.ImapService;
import com.norreren.android.contactsultra.sync.AccountSynchronizer;
import com.norreren.android.contactsultra.sync.GmailSynchronizer;
import com.norreren.android.contactsultra.sync.SyncError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	Application app;
	long now;
	List<AbstractAccount> accounts; // device, alice, bob
	ActivityController<SettingsActivity> controller;
	SettingsActivity activity;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		DeviceData.install(app);
		// The host's clock, which DateUtils reads, starts near 1970; the app's code reads the real one.
		SystemClock.setCurrentTimeMillis(now = System.currentTimeMillis());
		// These objects share storage with the screen: state set on them before open() shapes the
		// rows, and a checkbox click on a row is visible through them afterwards.
		accounts = AccountsHelper.getInstance(app).getSyncAccounts();
	}

	void open() {
		// setup() takes the activity through create, start and resume, so the rows exist when the
		// test reads them.
		controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * Children of the settings layout appear in account order, so row(i) matches accounts.get(i).
	 */
	View row(int i) {
		return ((ViewGroup) activity.findViewById(R.id.linearLayoutSettings)).getChildAt(i);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static boolean shown(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void rowsShowEachAccountsStateAndTheCheckboxIsStored() {
		AbstractAccount alice = accounts.get(1), bob = accounts.get(2);
		// A token, no queue and a sync an hour ago give this row a plain last-sync line with no
		// progress or authorize views.
		alice.setToken("token");
		alice.setQueued(false);
		alice.setLastSyncTime(now - 3600000);
		bob.setLastSyncTime(now - 7200000);
		// An error an hour after the two-hour-old success makes this row show a failure line and
		// the authorize views.
		bob.setLastErrSyncTime(now - 3600000);
		bob.setErrorCode(SyncError.AUTH_EXCEPTION);
		open();

		assertEquals(3, ((ViewGroup) activity.findViewById(R.id.linearLayoutSettings)).getChildCount());
		assertFalse(shown(activity.findViewById(android.R.id.content), R.id.emptyTextView));
		assertEquals("Device", text(row(0), R.id.accountNameTextView));
		assertEquals("Last sync: never", text(row(0), R.id.lastSyncTextView));
		assertTrue(shown(row(0), R.id.refreshProgressBar)); // queued until a sync has run

		View a = row(1);
		assertEquals("alice.owner@gmail.com", text(a, R.id.accountNameTextView));
		assertEquals("Last sync: 1 hour ago", text(a, R.id.lastSyncTextView));
		assertTrue(((CheckedTextView) a.findViewById(R.id.syncCheckedTextView)).isChecked());
		assertFalse(shown(a, R.id.refreshProgressBar));
		assertFalse(shown(a, R.id.lastUnsuccessuflSyncTextView));
		assertFalse(shown(a, R.id.authorizeTextView));
		assertFalse(shown(a, R.id.authorizeButton));

		View b = row(2);
		assertEquals("bob.work@gmail.com", text(b, R.id.accountNameTextView));
		// The failure text is dated from the error time, one hour ago, not from the last success,
		// and carries the stored error's code.
		assertEquals("Sync failed 1 hour ago (error 7)", text(b, R.id.lastUnsuccessuflSyncTextView));
		assertTrue(shown(b, R.id.lastUnsuccessuflSyncTextView));
		assertTrue(shown(b, R.id.authorizeTextView));
		assertTrue(shown(b, R.id.authorizeButton));

		// Cleared so the checkbox event is the first entry sent.
		Tracker.SENT.clear();
		// Unchecking stores the flag for that account only, hides its error and authorize views,
		// and sends an event whose value is 0 for unchecked.
		b.findViewById(R.id.syncCheckedTextView).performClick();
		assertFalse(((CheckedTextView) b.findViewById(R.id.syncCheckedTextView)).isChecked());
		assertFalse(accounts.get(2).isSyncEnabled());
		assertTrue(accounts.get(1).isSyncEnabled());
		assertFalse(shown(b, R.id.authorizeButton));
		assertFalse(shown(b, R.id.lastUnsuccessuflSyncTextView));
		assertEquals("sync_checkbox", Tracker.SENT.get(0).get("label"));
		assertEquals("0", Tracker.SENT.get(0).get("value"));
	}

	@Test
	public void imapBroadcastsUpdateTheirRow() {
		open();
		AbstractAccount alice = accounts.get(1);
		// Progress for one account, addressed by its account id: 3 of 10, with an info text.
		Intent progress = new Intent(AccountSynchronizer.ACTION_IMAP_PROGRESS)
				.putExtra(AccountSynchronizer.EXTRA_ACCOUNT, alice.getAccountId())
				.putExtra(AccountSynchronizer.EXTRA_ACCOUNT_CURRENT, 3)
				.putExtra(AccountSynchronizer.EXTRA_ACCOUNT_TOTAL, 10)
				.putExtra(AccountSynchronizer.EXTRA_ACCOUNT_INFO, "Inbox 3/10");
		// Sent with the app's notification permission; idling delivers it on the main looper.
		app.sendBroadcast(progress, ContactsUltraApplication.NOTIFICATION_PERMISSION);
		shadowOf(app.getMainLooper()).idle();
		ProgressBar bar = row(1).findViewById(R.id.refreshProgressBar);
		// That account's bar turns determinate at 3 of max 10 and the info text replaces the
		// last-sync line, while the other Gmail row stays indeterminate.
		assertFalse(bar.isIndeterminate());
		assertEquals(3, bar.getProgress());
		assertEquals(10, bar.getMax());
		assertEquals("Inbox 3/10", text(row(1), R.id.lastSyncTextView));
		assertTrue(((ProgressBar) row(2).findViewById(R.id.refreshProgressBar)).isIndeterminate());

		// Set before the finish broadcast because the row redraws from this state: not queued,
		// synced two minutes ago.
		alice.setQueued(false);
		alice.setLastSyncTime(now - 120000);
		app.sendBroadcast(new Intent(AccountSynchronizer.ACTION_IMAP_FINISHED)
				.putExtra(AccountSynchronizer.EXTRA_ACCOUNT, alice.getAccountId()), ContactsUltraApplication.NOTIFICATION_PERMISSION);
		shadowOf(app.getMainLooper()).idle();
		// The same bar object is reset to indeterminate and hidden.
		assertTrue(bar.isIndeterminate());
		assertFalse(shown(row(1), R.id.refreshProgressBar));
		assertEquals("Last sync: 2 minutes ago", text(row(1), R.id.lastSyncTextView));
	}

	@Test
	public void authNotificationIsConsumedWhileSettingsAreOpen() {
		open();
		// The second account the AccountManager lists is the second Gmail account, whose row is
		// row(2).
		Account bob = AccountManager.get(app).getAccounts()[1];
		NotificationManager notifications = (NotificationManager) app.getSystemService(NotificationManager.class);
		// The host registers manifest receivers without their priority; NotificationReceiver declares -1.
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers())
			if (wrapper.broadcastReceiver instanceof NotificationReceiver)
				wrapper.intentFilter.setPriority(-1);
		// showAuthNotification is private, hence the reflective call. While the screen is resumed
		// it takes the notice itself, so a toast appears and no notification is posted.
		ReflectionHelpers.callInstanceMethod(new GmailSynchronizer(app, bob), "showAuthNotification");
		shadowOf(app.getMainLooper()).idle();
		assertEquals("bob.work@gmail.com needs authorization to sync", ShadowToast.getTextOfLatestToast());
		assertEquals(0, shadowOf(notifications).size());

		// Once paused, the screen no longer takes the notice, so a notification is posted, tagged
		// with the account name and id 0.
		controller.pause();
		ReflectionHelpers.callInstanceMethod(new GmailSynchronizer(app, bob), "showAuthNotification");
		shadowOf(app.getMainLooper()).idle();
		assertNotNull(shadowOf(notifications).getNotification("bob.work@gmail.com", 0));
		// Resuming clears the notification that is still pending.
		controller.resume();
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void menuAndButtons() {
		open();
		// The sync menu item starts ImapService.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_settings_sync));
		assertEquals(ImapService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// Recommend wraps a send intent in a chooser, and its text contains the browser URL
		// string.
		shadowOf(activity).clickMenuItem(R.id.menu_settings_recommend);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.appBrowserUrl)));

		shadowOf(activity).clickMenuItem(R.id.menu_settings_rate);
		shadowOf(app.getMainLooper()).idle();
		assertNotNull(activity.getFragmentManager().findFragmentByTag("RateDialogFragment"));

		// Contact us wraps a mail intent in a chooser; its data holds the support address and its
		// subject is the app name with its version.
		activity.findViewById(R.id.buttonContactUs).performClick();
		chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@example.com", mail.getData().getSchemeSpecificPart());
		assertEquals("Contacts Ultra 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// The Gmail row's authorize button asks the AccountManager for the token, then starts a sync;
		// with no token granted it starts none.
		Account bob = AccountManager.get(app).getAccounts()[1];
		row(2).findViewById(R.id.authorizeButton).performClick();
		shadowOf(app.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
		AccountManager.get(app).setAuthToken(bob, "oauth2:https://mail.google.com/", "t");
		row(2).findViewById(R.id.authorizeButton).performClick();
		// Still nothing right after the click: the token result arrives through the main looper,
		// so the sync starts only after idling.
		assertNull(shadowOf(app).getNextStartedService());
		shadowOf(app.getMainLooper()).idle();
		assertEquals(ImapService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// The parent activity is the contact list, and Home finishes the screen.
		assertEquals(ContactsListActivity.class.getName(), NavUtils.getParentActivityName(activity));
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
	}
}

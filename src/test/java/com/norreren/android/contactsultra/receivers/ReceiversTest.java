/*
 * Drives the app's two manifest receivers through Robolectric broadcasts. A boot broadcast must
 * schedule ImapService and ContactsService, and a repeated boot must not add alarms. An ordered
 * auth-notification broadcast must post the Notification it carries under its tag and id, unless a
 * receiver ahead of the manifest's changes the result code first. Broadcasts are delivered only
 * when the main looper is idled, so each send is followed by idle().
 */
package com.norreren.android.contactsultra.receivers;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.norreren.android.contactsultra.ContactsUltraApplication;
import com.norreren.android.contactsultra.DeviceData;
import com.norreren.android.contactsultra.R;
import com.norreren.android.contactsultra.services.ContactsService;
import com.norreren.android.contactsultra.services.ImapService;
import com.norreren.android.contactsultra.sync.AccountSynchronizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Both receivers are reached as the manifest registers them. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		DeviceData.install(app);
	}

	@Test
	public void bootSchedulesBothServicesOnce() {
		// Neither service may be scheduled before the first boot, or the later checks would prove
		// nothing.
		assertFalse(ImapService.isScheduled(app) || ContactsService.isScheduled(app));
		for (int boot = 0; boot < 2; boot++) {
			app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(ImapService.isScheduled(app));
			assertTrue(ContactsService.isScheduled(app));
		}
		// Two boots leave exactly two alarms, one per service, so scheduling an already scheduled
		// service adds none.
		assertEquals(2, shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
	}

	@Test
	public void notificationReceiverPostsUnlessAnEarlierReceiverConsumedIt() {
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		Notification notification = new Notification.Builder(app).setSmallIcon(R.drawable.ic_dialog_alert).build();
		Intent intent = new Intent(AccountSynchronizer.ACTION_SHOW_AUTH_NOTIFICATION)
				.putExtra(AccountSynchronizer.EXTRA_NOTIFICATION_ID, 0)
				.putExtra(AccountSynchronizer.EXTRA_NOTIFICATION_TAG, "alice.owner@gmail.com")
				.putExtra(AccountSynchronizer.EXTRA_NOTIFICATION, notification);

		// Sent ordered, with RESULT_OK as the starting result code and the app's permission
		// required of receivers.
		app.sendOrderedBroadcast(intent, ContactsUltraApplication.NOTIFICATION_PERMISSION, null, null, Activity.RESULT_OK, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(notification, shadowOf(manager).getNotification("alice.owner@gmail.com", 0));

		// Cleared so that the final size check can only see a post made by the second broadcast.
		manager.cancelAll();
		// As the open settings screen does, whose receiver (priority 0) comes before the manifest's (-1).
		// The host ignores manifest priorities (all 0), so this one is given 1 to keep that order.
		IntentFilter filter = new IntentFilter(AccountSynchronizer.ACTION_SHOW_AUTH_NOTIFICATION);
		filter.setPriority(1);
		// An array, because the anonymous receiver can capture only effectively final locals.
		boolean[] consumed = { false };
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent received) {
				consumed[0] = true;
				// The manifest receiver, which runs later, finds the code changed from RESULT_OK
				// and posts nothing.
				setResultCode(0);
			}
		}, filter, ContactsUltraApplication.NOTIFICATION_PERMISSION, null);
		app.sendOrderedBroadcast(intent, ContactsUltraApplication.NOTIFICATION_PERMISSION, null, null, Activity.RESULT_OK, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(consumed[0]);
		assertEquals(0, shadowOf(manager).size());
	}
}

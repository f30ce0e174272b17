/*
 * Drives a full first launch on the seeded device data, checks what it leaves behind, then starts
 * the launcher again to check the second path. The launch runs through StartApp.launch. A
 * DialogMessages instance, registered as a lifecycle callback beforehand, records each text the
 * facade's progress dialog shows. Afterwards the stored contacts are read back per selection scope
 * through names, and the test checks that the bootstrap flag was written and both services are
 * scheduled. The second launch must go straight to the list and start no service, so the
 * started-service queue is emptied first.
 */
package com.norreren.android.contactsultra;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.norreren.android.contactsultra.activities.ContactsListActivity;
import com.norreren.android.contactsultra.activities.FacadeActivity;
import com.norreren.android.contactsultra.helpers.ContactDatabaseHelper;
import com.norreren.android.contactsultra.helpers.ContactSelectionType;
import com.norreren.android.contactsultra.model.Contact;
import com.norreren.android.contactsultra.services.ContactsService;
import com.norreren.android.contactsultra.services.ImapService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {
	@Test
	public void firstLaunchLoadsContactsAndSecondLaunchOpensTheList() throws Exception {
		ContactsUltraApplication app = (ContactsUltraApplication) RuntimeEnvironment.getApplication();
		// Must run before the launch, because the first launch loads its accounts and contacts
		// from this data.
		DeviceData.install(app);
		List<String> messages = new ArrayList<>();
		// Registered before launching, so the callback sees the facade's post-resume and attaches
		// to the dialog before any message text changes.
		app.registerActivityLifecycleCallbacks(new DialogMessages(messages));

		Activity list = StartApp.launch();

		// The expected text is the first-launch format string filled with the owner account's
		// name; passing messages.toString() as the failure message shows every captured text if
		// none matches.
		assertTrue(messages.toString(), messages.contains(String.format(app.getString(R.string.firstLaunch_message), "alice.owner@gmail.com")));
		assertTrue(list instanceof ContactsListActivity);
		// Single is filtered by account name, so each Gmail account sees only its own contacts;
		// Other holds the one contact in neither account, and All is the union.
		assertEquals(Set.of("Carol Smith", "Dave Jones"), names(ContactSelectionType.Single, "alice.owner@gmail.com"));
		assertEquals(Set.of("Erin Brown"), names(ContactSelectionType.Single, "bob.work@gmail.com"));
		assertEquals(Set.of("Frank Miller"), names(ContactSelectionType.Other, null));
		assertEquals(Set.of("Carol Smith", "Dave Jones", "Erin Brown", "Frank Miller"), names(ContactSelectionType.All, null));
		// The read defaults to true, so this passes only if the launch actually stored false, not
		// if the key is merely absent.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(PrefKeys.PREF_BOOTSTRAP_CONTACTS_KEY, true));
		assertTrue(ImapService.isScheduled(app));
		assertTrue(ContactsService.isScheduled(app));

		// A launcher finished in onCreate is not resumed, so onCreate alone is the second launch.
		shadowOf(app).clearStartedServices();
		// Built with create() alone, so only the launcher's onCreate decides where it goes.
		Activity facade = Robolectric.buildActivity(FacadeActivity.class).create().get();
		assertEquals(ContactsListActivity.class.getName(), shadowOf(facade).getNextStartedActivity().getComponent().getClassName());
		assertTrue(facade.isFinishing());
		// Null proves the second launch started no service, because the queue was emptied just
		// before.
		assertNull(shadowOf(app).getNextStartedService());
	}

	/**
	 * A TreeSet drops duplicates and ignores order, so the comparison depends only on which
	 * display names the database returns for the scope.
	 */
	static Set<String> names(ContactSelectionType scope, String accountName) {
		Set<String> names = new TreeSet<>();
		for (Object contact : ContactDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getContacts(scope, accountName))
			names.add(((Contact) contact).displayName);
		return names;
	}

	/** Records every text the progress dialog's message shows once FacadeActivity has resumed. */
	static final class DialogMessages implements Application.ActivityLifecycleCallbacks, TextWatcher {
		/**
		 * Owned by the test, which reads it after the launch.
		 */
		final List<String> messages;

		DialogMessages(List<String> messages) {
			this.messages = messages;
		}

		@Override
		public void onActivityPostResumed(Activity activity) {
			// Only the facade hooks in, and it relies on its progress dialog being the latest
			// dialog by post-resume; the message TextView then reports every later change to this
			// listener.
			if (activity instanceof FacadeActivity)
				((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).addTextChangedListener(this);
		}

		@Override
		public void afterTextChanged(Editable text) {
			// Each change appends the whole new text, so a message set twice is recorded twice.
			messages.add(text.toString());
		}

		/**
		 * Only afterTextChanged and onActivityPostResumed do anything; the rest are empty bodies
		 * the two interfaces require.
		 */
		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override public void onActivityCreated(Activity activity, Bundle state) {}
		@Override public void onActivityStarted(Activity activity) {}
		@Override public void onActivityResumed(Activity activity) {}
		@Override public void onActivityPaused(Activity activity) {}
		@Override public void onActivityStopped(Activity activity) {}
		@Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
		@Override public void onActivityDestroyed(Activity activity) {}
	}
}

/*
 * Robolectric tests of ContactsListActivity over the four contacts of device.sql. start() installs
 * DeviceData and calls launchAndSync, which waits for the first, message-less load, turns off sync
 * for every account, runs ImapService once and waits for the list to reload with last messages.
 * ContactDetailTest reuses these helpers. The tests cover the sort menu with its sections and
 * saved preferences, search, the account selector, row contents after the sync, the tutorial and
 * rate dialogs, the new-contact flow and the release of the interstitial on back.
 */
package com.norreren.android.contactsultra;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SectionIndexer;

import com.google.ads.AdView;
import com.norreren.android.contactsultra.activities.ContactsListActivity;
import com.norreren.android.contactsultra.contactlist.AdFragment;
import com.norreren.android.contactsultra.contactlist.TutorialDialogFragment;
import com.norreren.android.contactsultra.helpers.AccountsHelper;
import com.norreren.android.contactsultra.model.Contact;
import com.norreren.android.contactsultra.services.ImapService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contact list as the first launch opens it, with the device's calls and SMS synced in. */
@RunWith(RobolectricTestRunner.class)
public class ContactsListTest {
	/** First launch, then the device sync through ImapService (Google accounts switched off in settings). */
	static Activity start() throws InterruptedException {
		DeviceData.install(RuntimeEnvironment.getApplication());
		return launchAndSync();
	}

	static Activity launchAndSync() throws InterruptedException {
		Activity activity = StartApp.launch();
		ListView list = activity.findViewById(android.R.id.list);
		// The four rows come from the first load, before any call or SMS has been read.
		StartApp.idleUntil(() -> list.getCount() == 4);
		// A null last message proves this load ran before the sync, so the wait below can't pass
		// early.
		assertNull(((Contact) list.getItemAtPosition(0)).getLastMessage());
		AccountsHelper accounts = AccountsHelper.getInstance(activity);
		// With every account's sync disabled, ImapService works on the device data alone.
		for (Account account : accounts.getAccounts())
			accounts.getSyncAccount(account).setSyncEnabled(false);
		// startCommand(0, 1) passes no flags and start id 1, running a single sync in the test
		// thread's control.
		Robolectric.buildService(ImapService.class, new Intent(activity, ImapService.class)).create().startCommand(0, 1);
		// only the sync-finished broadcast makes the list load again
		StartApp.idleUntil(() -> ((Contact) list.getItemAtPosition(0)).getLastMessage() != null);
		return activity;
	}

	/**
	 * Reads Contact.displayName from the list's items in order, without building any views.
	 */
	static List<String> names(Activity activity) {
		ListView list = activity.findViewById(android.R.id.list);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++)
			names.add(((Contact) list.getItemAtPosition(i)).displayName);
		return names;
	}

	static List<Object> sections(Activity activity) {
		// The list's adapter must itself implement SectionIndexer for this cast to succeed.
		return Arrays.asList(((SectionIndexer) ((ListView) activity.findViewById(android.R.id.list)).getAdapter()).getSections());
	}

	static void sort(Activity activity, int item) throws InterruptedException {
		// the menu's own item, so the checkable one keeps its state from click to click
		assertTrue(activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, shadowOf(activity).getOptionsMenu().findItem(item)));
		// The progress bar is GONE once the reload in the new order has finished, which is what
		// the callers wait for.
		StartApp.idleUntil(() -> activity.findViewById(R.id.loadingProgressBar).getVisibility() == View.GONE);
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void rowsComeInTheChosenSortWithSectionsAndTheSortIsSaved() throws Exception {
		Activity activity = start();
		// Default order is by last message, newest first: Dave's is from today and Erin, with no
		// messages, comes last.
		assertEquals(Arrays.asList("Dave Jones", "Carol Smith", "Frank Miller", "Erin Brown"), names(activity));
		assertEquals(Arrays.asList("Today", "2 days", "1 week", "Unknown"), sections(activity));
		// Section 1, "2 days", starts at row 1, Carol Smith.
		assertEquals(1, ((SectionIndexer) ((ListView) activity.findViewById(android.R.id.list)).getAdapter()).getPositionForSection(1));

		// the rows on screen reorder at once, before the list loads again in the new order
		assertTrue(activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, shadowOf(activity).getOptionsMenu().findItem(R.id.menu_item_sort_date_none)));
		assertEquals(Arrays.asList("Erin Brown", "Dave Jones", "Frank Miller", "Carol Smith"), names(activity));
		sort(activity, R.id.menu_item_sort_date_none);
		assertEquals(Arrays.asList("Erin Brown", "Dave Jones", "Frank Miller", "Carol Smith"), names(activity));
		// Without date order, rows sort by family name, and the sections become the initials
		// Brown, Jones, Miller, Smith.
		assertEquals(Arrays.asList("B", "J", "M", "S"), sections(activity));
		sort(activity, R.id.menu_item_sort_name_givenName);
		// Given-name order: Carol, Dave, Erin, Frank, with matching initials below.
		assertEquals(Arrays.asList("Carol Smith", "Dave Jones", "Erin Brown", "Frank Miller"), names(activity));
		assertEquals(Arrays.asList("C", "D", "E", "F"), sections(activity));
		sort(activity, R.id.menu_item_sort_date_grouped);
		assertEquals(Arrays.asList("Dave Jones", "Carol Smith", "Frank Miller", "Erin Brown"), names(activity));
		// Grouped date order keeps the same rows but sections them by conversation state.
		assertEquals(Arrays.asList("Waiting", "Answered", "No messages"), sections(activity));
		sort(activity, R.id.menu_item_sort_inverted);
		// Inversion reverses both the rows and the order of the sections.
		assertEquals(Arrays.asList("Erin Brown", "Frank Miller", "Carol Smith", "Dave Jones"), names(activity));
		assertEquals(Arrays.asList("No messages", "Answered", "Waiting"), sections(activity));

		// Each key is read with the opposite default, so every assertion proves a stored value and
		// not a missing key.
		assertFalse(prefs().getBoolean("PREF_SORT_NAME_FAMILY_NAME", true));
		assertFalse(prefs().getBoolean("PREF_SORT_DATE_CHRONOLOGICAL", true));
		assertTrue(prefs().getBoolean("PREF_SORT_DATE_GROUPED", false));
		assertTrue(prefs().getBoolean("PREF_SORT_INVERT", false));
		// Undoing inversion and picking family name and chronological order restores the first
		// list and writes all four preferences back.
		sort(activity, R.id.menu_item_sort_inverted);
		sort(activity, R.id.menu_item_sort_name_familyName);
		sort(activity, R.id.menu_item_sort_date_chronological);
		assertEquals(Arrays.asList("Dave Jones", "Carol Smith", "Frank Miller", "Erin Brown"), names(activity));
		assertFalse(prefs().getBoolean("PREF_SORT_INVERT", true));
		assertTrue(prefs().getBoolean("PREF_SORT_NAME_FAMILY_NAME", false));
		assertTrue(prefs().getBoolean("PREF_SORT_DATE_CHRONOLOGICAL", false));
		assertFalse(prefs().getBoolean("PREF_SORT_DATE_GROUPED", true));
	}

	@Test
	public void searchFiltersByNamePhoneAndEmail() throws Exception {
		Activity activity = start();
		SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.search).getActionView();
		// Each case pairs a query with the expected names joined by commas: case-insensitive name
		// ("SMITH"), phone fragment, email start and domain, no match, and an empty query bringing
		// back all four.
		String[][] cases = { { "SMITH", "Carol Smith" }, { "987-65", "Dave Jones" }, { "erin@", "Erin Brown" },
				{ "example.com", "Carol Smith,Erin Brown" }, { "nobody", "" }, { "", "Dave Jones,Carol Smith,Frank Miller,Erin Brown" } };
		for (String[] c : cases) {
			search.setQuery(c[0], false);
			// The filter doesn't apply at once, so the test idles until the joined names match.
			StartApp.idleUntil(() -> String.join(",", names(activity)).equals(c[1]));
		}
	}

	@Test
	public void anotherAccountReloadsAndIsSaved() throws Exception {
		Activity activity = start();
		// After the first launch the selector stands at index 3, whose list held all four
		// contacts.
		assertEquals(3, activity.getActionBar().getSelectedNavigationIndex());
		activity.getActionBar().setSelectedNavigationItem(0);
		// The choice is saved first; waiting for it and then for the progress bar avoids reading
		// the old list.
		StartApp.idleUntil(() -> prefs().getInt("PREF_LAST_SELECTED_ACCOUNT", -1) == 0);
		StartApp.idleUntil(() -> activity.findViewById(R.id.loadingProgressBar).getVisibility() == View.GONE);
		assertEquals(Arrays.asList("Dave Jones", "Carol Smith"), names(activity));
		// The toast reports the row count of the new load.
		assertEquals("Showing 2 contacts", ShadowToast.getTextOfLatestToast());
		activity.getActionBar().setSelectedNavigationItem(2);
		StartApp.idleUntil(() -> prefs().getInt("PREF_LAST_SELECTED_ACCOUNT", -1) == 2);
		StartApp.idleUntil(() -> activity.findViewById(R.id.loadingProgressBar).getVisibility() == View.GONE);
		assertEquals(Arrays.asList("Frank Miller"), names(activity));

		// A new activity restores index 2 from PREF_LAST_SELECTED_ACCOUNT and shows Frank alone.
		Activity next = Robolectric.buildActivity(activity.getClass()).setup().get();
		StartApp.idleUntil(() -> next.findViewById(R.id.loadingProgressBar).getVisibility() == View.GONE);
		assertEquals(2, next.getActionBar().getSelectedNavigationIndex());
		assertEquals(Arrays.asList("Frank Miller"), names(next));
	}

	@Test
	public void aFinishedDeviceSyncReloadsTheListWithItsMessages() throws Exception {
		Activity activity = start();
		assertEquals("Showing 4 contacts", ShadowToast.getTextOfLatestToast());
		ListView list = activity.findViewById(android.R.id.list);
		// Row views are built from the adapter directly, apart from what is laid out on screen.
		View dave = list.getAdapter().getView(0, null, list);
		assertEquals("Dave Jones", StartApp.text(dave, R.id.list_item_titleTextView));
		assertEquals("See you tomorrow?", StartApp.text(dave, R.id.list_item_subject));
		// Only checked for being non-empty, since its text depends on the current time.
		assertFalse(StartApp.text(dave, R.id.list_item_dateTextView).isEmpty());
		assertEquals(View.GONE, dave.findViewById(R.id.list_item_warningIcon).getVisibility());
		View carol = list.getAdapter().getView(1, null, list);
		// Carol's row shows the warning icon that Dave's row hides.
		assertEquals(View.VISIBLE, carol.findViewById(R.id.list_item_warningIcon).getVisibility());
		View erin = list.getAdapter().getView(3, null, list);
		// Erin has no messages, so her subject reads "No conversations" and the whole warning
		// layout is gone.
		assertEquals("No conversations", StartApp.text(erin, R.id.list_item_subject));
		assertEquals(View.GONE, erin.findViewById(R.id.list_item_warningLayout).getVisibility());
	}

	@Test
	public void tutorialOnTheFirstVisitThenTheRateDialogWhenDue() throws Exception {
		DeviceData.install(RuntimeEnvironment.getApplication());
		// Launched without the sync; only the dialogs matter here.
		Activity first = StartApp.launch();
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment tutorial = (DialogFragment) first.getFragmentManager().findFragmentByTag("TutorialDialogFragment");
		assertTrue(tutorial instanceof TutorialDialogFragment);
		((AlertDialog) tutorial.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button stores PREF_TUTORIAL_SHOWN, which keeps the tutorial from coming
		// back.
		assertTrue(prefs().getBoolean("PREF_TUTORIAL_SHOWN", false));
		first.finish();

		// Second launch: the tutorial is already shown and the rate dialog isn't due yet.
		Activity notDue = Robolectric.buildActivity(ContactsListActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(notDue.getFragmentManager().findFragmentByTag("TutorialDialogFragment"));
		assertNull(notDue.getFragmentManager().findFragmentByTag("RateDialogFragment"));
		notDue.finish();

		// Moves the stored first launch back by 71 * 3600000 ms, that is 71 hours, after which the
		// next launch finds the rate dialog due.
		prefs().edit().putLong("PREF_RATE_FIRST_LAUNCH", System.currentTimeMillis() - 71 * 3600000L).commit();
		Activity due = Robolectric.buildActivity(ContactsListActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(due.getFragmentManager().findFragmentByTag("RateDialogFragment"));
	}

	@Test
	public void newContactOpensTheContactsAppAndItsResultRefreshesTheList() throws Exception {
		DeviceData.install(RuntimeEnvironment.getApplication());
		Activity activity = StartApp.launch();
		ListView list = activity.findViewById(android.R.id.list);
		// Waits for the first load only; this test needs no sync.
		StartApp.idleUntil(() -> list.getCount() == 4);
		int[] changes = { 0 };
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_item_newContact));
		ShadowActivity.IntentForResult insert = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_INSERT, insert.intent.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_TYPE, insert.intent.getType());
		// A cancelled result leaves the adapter unnotified; only RESULT_OK refreshes it.
		shadowOf(activity).receiveResult(insert.intent, Activity.RESULT_CANCELED, null);
		assertEquals(0, changes[0]);
		shadowOf(activity).receiveResult(insert.intent, Activity.RESULT_OK, null);
		assertEquals(1, changes[0]);
	}

	@Test
	public void interstitialLoadsOnCreateAndIsReleasedOnBackWithTheBannerOnScreen() throws Exception {
		DeviceData.install(RuntimeEnvironment.getApplication());
		// the AdMob stand-in keeps an interstitial object while one is loaded
		Object ads = ReflectionHelpers.getField(RuntimeEnvironment.getApplication(), "adManager");
		// adManager and its fields are reached by reflection, and the network is set before launch
		// so that the activity loads an interstitial while it is created.
		ReflectionHelpers.setField(ads, "network", adMob());
		Activity activity = StartApp.launch();
		Fragment ad = activity.getFragmentManager().findFragmentById(R.id.adFragmentContainer);
		assertTrue(ad instanceof AdFragment);
		assertTrue(((ViewGroup) ad.getView().findViewById(R.id.adViewContainer)).getChildAt(0) instanceof AdView);
		// Non-null while the activity runs; finishing it on back must clear the field.
		assertNotNull(ReflectionHelpers.getField(ads, "interstitial"));
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertNull(ReflectionHelpers.getField(ads, "interstitial"));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static Object adMob() {
		// Loads AdNetwork by name and returns its ADMOB constant; the raw Class cast lets
		// Enum.valueOf accept a class whose type isn't known at compile time.
		return Enum.valueOf((Class) ReflectionHelpers.loadClass(ContactsListTest.class.getClassLoader(),
				"com.norreren.android.contactsultra.helpers.AdNetwork"), "ADMOB");
	}
}

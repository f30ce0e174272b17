/*
 * Robolectric tests of ContactDetailFragment, driven from the list that ContactsListTest starts.
 * They check that a row opens ContactsPagerActivity with its slide animations and a per-page title
 * and "n of 4" subtitle. Messages must come newest first, 20 on the first page and the rest once
 * the last row is selected. A page whose loader is blocked by an open transaction must still fill
 * after a stop and restart. On a large screen, a detail pane must follow list taps and its edit
 * results must refresh the list adapter.
 */
package com.norreren.android.contactsultra;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norreren.android.contactsultra.activities.ContactsPagerActivity;
import com.norreren.android.contactsultra.contactlist.ContactDetailFragment;
import com.norreren.android.contactsultra.helpers.ContactDatabaseHelper;
import com.norreren.android.contactsultra.model.message.AbstractMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A contact's messages: in the pager a tap opens, and beside the list on a large screen. */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailTest {
	/**
	 * Builds the row's view from the adapter and hands it to performItemClick, then idles the main
	 * looper so the click's work has run before the caller checks.
	 */
	static void tap(Activity activity, int position) {
		ListView list = activity.findViewById(android.R.id.list);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Uses the same AbstractMessage.titleOf that rows use, so the expected strings match what a
	 * row shows.
	 */
	static List<String> titles(ListAdapter messages) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < messages.getCount(); i++)
			titles.add(AbstractMessage.titleOf((AbstractMessage) messages.getItem(i), RuntimeEnvironment.getApplication().getResources()));
		return titles;
	}

	/**
	 * Several ContactDetailFragments can exist at once; only the one with the user-visible hint
	 * counts as shown, and finding none throws AssertionError.
	 */
	static ContactDetailFragment shownPage(Activity pager) {
		for (android.app.Fragment fragment : pager.getFragmentManager().getFragments())
			if (fragment instanceof ContactDetailFragment && fragment.getUserVisibleHint())
				return (ContactDetailFragment) fragment;
		throw new AssertionError("no page shown");
	}

	@Test
	public void aTapOpensThePagerAtThatContactWithItsMessagesNewestFirst() throws Exception {
		DeviceData.install(RuntimeEnvironment.getApplication());
		// Frank Miller: 25 texts in the last 25 minutes, after his sent one of two weeks ago
		for (int i = 1; i <= 25; i++) {
			ContentValues sms = new ContentValues();
			sms.put("address", "555 222 3333");
			// DeviceData.add turns this into i minutes before now, so "text 1" is the newest and
			// "text 25" the oldest of the new texts.
			sms.put("date", i);
			sms.put("type", 1);
			sms.put("body", "text " + i);
			DeviceData.add("sms", sms);
		}
		Activity list = ContactsListTest.launchAndSync();
		// Frank's fresh texts move him to the top, so row 1 is Dave Jones, whom the pager then
		// shows as "2 of 4".
		tap(list, 1);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(ContactsPagerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(R.anim.slide_in_from_right, shadowOf(list).getPendingTransitionEnterAnimationResourceId());

		Activity pager = Robolectric.buildActivity(ContactsPagerActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Dave Jones", pager.getActionBar().getTitle());
		assertEquals("2 of 4", pager.getActionBar().getSubtitle());
		// Messages load in the background, so the test waits until Dave's two are in the adapter.
		StartApp.idleUntil(() -> shownPage(pager).getListAdapter().getCount() == 2);
		assertEquals(List.of("See you tomorrow?", "01:00"), titles(shownPage(pager).getListAdapter()));
		// In the pager the detail header stays hidden, while the action bar carries the name.
		assertEquals(View.GONE, shownPage(pager).getView().findViewById(R.id.detailHeaderLayout).getVisibility());

		((ViewPager) pager.findViewById(R.id.viewPager)).setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Frank Miller", pager.getActionBar().getTitle());
		assertEquals("1 of 4", pager.getActionBar().getSubtitle());
		ContactDetailFragment frank = shownPage(pager);
		// The first page holds 20 of Frank's 26 messages.
		StartApp.idleUntil(() -> frank.getListAdapter().getCount() == 20);
		// the end of the first page in view loads the next one
		frank.getListView().setSelection(19);
		// 26 is the 25 new texts plus his older sent one, "Thanks!", which sorts last as the
		// oldest.
		StartApp.idleUntil(() -> frank.getListAdapter().getCount() == 26);
		List<String> expected = new ArrayList<>();
		for (int i = 1; i <= 25; i++)
			expected.add("text " + i);
		expected.add("Thanks!");
		assertEquals(expected, titles(frank.getListAdapter()));

		// Home finishes the pager and leaves with the slide-out-to-right transition.
		assertTrue(shadowOf(pager).clickMenuItem(android.R.id.home));
		assertTrue(pager.isFinishing());
		assertEquals(R.anim.slide_out_to_right, shadowOf(pager).getPendingTransitionExitAnimationResourceId());
	}

	@Test
	public void aPageStoppedWhileItsMessagesLoadShowsThemOnceStartedAgain() throws Exception {
		Activity list = ContactsListTest.start();
		// Row 0 in the default order is Dave Jones, with two messages.
		tap(list, 0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		// This thread keeps the store locked until the pager has stopped and started again.
		SQLiteDatabase db = ContactDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// An open write transaction blocks the loader's query on its own thread until
		// endTransaction.
		db.beginTransaction();
		ActivityController<ContactsPagerActivity> pager = Robolectric.buildActivity(ContactsPagerActivity.class, intent).setup();
		// Waits until some thread is inside loadMessages, so the stop and restart happen
		// mid-query.
		StartApp.idleUntil(ContactDetailTest::pageLoading);
		// The full lifecycle from resumed through stopped and back; the wait below proves the rows
		// still reach the restarted page.
		pager.pause().stop().restart().start().resume();
		db.endTransaction();
		StartApp.idleUntil(() -> shownPage(pager.get()).getListAdapter().getCount() == 2);
	}

	/** Whether a page's loader is running its query. */
	static boolean pageLoading() {
		// Scans every live thread's stack, matching the class name by suffix and the method by
		// name, so it depends on the loader keeping those names.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				if (frame.getClassName().endsWith("ContactDetailLoader") && frame.getMethodName().equals("loadMessages"))
					return true;
		return false;
	}

	@Test
	@Config(qualifiers = "large")
	public void onALargeScreenTheDetailFollowsTheListAndItsEditsRefreshTheList() throws Exception {
		Activity activity = ContactsListTest.start();
		shadowOf(Looper.getMainLooper()).idle();
		// start() has already synced, so the pane shows the first row, Dave Jones, without a tap.
		assertEquals("Dave Jones", detailName(activity));
		// Row 2 is Frank Miller; on a large screen the tap replaces the pane instead of starting
		// the pager.
		tap(activity, 2);
		assertEquals("Frank Miller", detailName(activity));
		assertNull(shadowOf(activity).getNextStartedActivity());
		ContactDetailFragment detail = (ContactDetailFragment) activity.getFragmentManager().findFragmentById(R.id.detailFragmentContainer);
		// Frank has a single message here, his sent one, since this test adds no texts.
		StartApp.idleUntil(() -> detail.getListAdapter().getCount() == 1);

		ListView list = activity.findViewById(android.R.id.list);
		// A one-element array, so the anonymous observer can change the count.
		int[] changes = { 0 };
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		detail.getView().findViewById(R.id.detailNameTextView).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_EDIT, edit.intent.getAction());
		// An OK result from the edit notifies the list adapter exactly once.
		shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, null);
		assertEquals(1, changes[0]);
		// a contact deleted in the contacts app no longer resolves
		DeviceData.db.delete("contacts", "lookup=?", new String[] { "lk4" });
		// The same result after the contact has gone still refreshes the list once more.
		shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, null);
		assertEquals(2, changes[0]);
	}

	/**
	 * Reads the name shown in the large-screen detail pane.
	 */
	static String detailName(Activity activity) {
		ContactDetailFragment detail = (ContactDetailFragment) activity.getFragmentManager().findFragmentById(R.id.detailFragmentContainer);
		return StartApp.text(detail.getView(), R.id.detailNameTextView);
	}
}

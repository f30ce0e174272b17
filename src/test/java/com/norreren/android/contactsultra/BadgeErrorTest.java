/*
 * Taps a MyQuickContactBadge whose URI QuickContact rejects, then checks three things. An alert
 * with the tmp_errorMsg2 text is showing. Exactly one IllegalArgumentException is in e.EXCEPTIONS.
 * The last entry of e.BREADCRUMBS ends with the message logged through the application just before
 * the tap.
 */
package com.norreren.android.contactsultra;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.provider.ContactsContract;

import com.b.a.e;
import com.norreren.android.contactsultra.activities.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BadgeErrorTest {
	@Test
	public void failingQuickContactShowsTheErrorDialogAndIsLogged() {
		DeviceData.install(RuntimeEnvironment.getApplication());
		Activity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		MyQuickContactBadge badge = new MyQuickContactBadge(activity, null);
		// A work-profile lookup key ("c-") with a personal contact id: QuickContact rejects the URI.
		badge.assignContactUri(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, "c-lk1/1"));
		// Cleared after setup, so the single expected entry can only come from the click.
		e.EXCEPTIONS.clear();
		((ContactsUltraApplication) activity.getApplication()).logMessage("before the click");

		badge.performClick();
		// Runs whatever the click queued on the main looper before the dialog is looked up.
		shadowOf(activity.getMainLooper()).idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.tmp_errorMsg2), shadowOf(dialog).getMessage());
		assertEquals(1, e.EXCEPTIONS.size());
		assertTrue(e.EXCEPTIONS.get(0) instanceof IllegalArgumentException);
		// endsWith, because the stored entry may carry more text ahead of the message.
		assertTrue(e.BREADCRUMBS.get(e.BREADCRUMBS.size() - 1).endsWith("before the click"));
	}
}

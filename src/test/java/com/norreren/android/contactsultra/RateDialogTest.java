/*
 * Checks when the rate dialog is offered and what each of its buttons does to the preferences
 * PREF_RATE_FIRST_LAUNCH, PREF_RATE_LAST_SHOWN and PREF_RATE_DONT_SHOW. offered stores the two
 * timestamps as offsets before now, opens a fresh SettingsActivity, asks the helper to show the
 * dialog if it is due, and reports whether a dialog fragment exists. Preferences persist between
 * calls within a test, so each step of dueRules builds on the state the previous step left.
 */
package com.norreren.android.contactsultra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norreren.android.contactsultra.activities.MarketActivity;
import com.norreren.android.contactsultra.activities.SettingsActivity;
import com.norreren.android.contactsultra.helpers.RateDialogHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {
	/**
	 * Milliseconds per hour and per minute, used to place offsets on either side of each
	 * threshold.
	 */
	static final long HOUR = 3600000, MINUTE = 60000;
	Application app;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		DeviceData.install(app);
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	/** Offers the dialog on a new screen with the given times (ms ago, null = unset); true when it shows. */
	boolean offered(Long firstLaunchAgo, Long lastShownAgo) {
		long now = System.currentTimeMillis();
		SharedPreferences.Editor editor = prefs.edit();
		if (firstLaunchAgo != null)
			editor.putLong("PREF_RATE_FIRST_LAUNCH", now - firstLaunchAgo);
		if (lastShownAgo != null)
			editor.putLong("PREF_RATE_LAST_SHOWN", now - lastShownAgo);
		// commit() writes synchronously, so the helper reads these values.
		editor.commit();
		// A new activity on each call, so dialog() cannot find a fragment left over from an
		// earlier call.
		Activity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		RateDialogHelper.showRateDialogIfDue(activity);
		// The dialog fragment is attached through a transaction posted to the main looper; idling
		// runs it before the lookup.
		shadowOf(app.getMainLooper()).idle();
		return dialog(activity) != null;
	}

	static AlertDialog dialog(Activity activity) {
		// Found by the tag the helper uses; returns null when nothing was shown.
		DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag("RateDialogFragment");
		return fragment == null ? null : (AlertDialog) fragment.getDialog();
	}

	@Test
	public void dueRules() {
		long before = System.currentTimeMillis();
		// With nothing stored, the first call only records the first-launch time, which the next
		// assertion checks, and shows nothing.
		assertFalse(offered(null, null));
		assertTrue(prefs.getLong("PREF_RATE_FIRST_LAUNCH", 0) >= before);

		// The first-launch threshold lies between 70h29m and 70h30m: one minute short is not due,
		// and exactly 70h30m is.
		assertFalse(offered(70 * HOUR + 29 * MINUTE, null));
		assertTrue(offered(70 * HOUR + 30 * MINUTE, null));
		// Showing the dialog stored a last-shown time of now, so an immediate repeat is refused.
		assertFalse(offered(null, null)); // just shown

		// After a showing, the gap is measured from the last-shown time; its threshold lies
		// between 23h29m and 23h30m.
		assertFalse(offered(null, 23 * HOUR + 29 * MINUTE));
		assertTrue(offered(null, 23 * HOUR + 30 * MINUTE));

		prefs.edit().putBoolean("PREF_RATE_DONT_SHOW", true).commit();
		// Once don't-show is set, times far past both thresholds still show nothing.
		assertFalse(offered(100 * HOUR, 100 * HOUR));
	}

	@Test
	public void buttons() {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		shadowOf(activity).clickMenuItem(R.id.menu_settings_rate);
		shadowOf(app.getMainLooper()).idle();
		// Positive sets don't-show, hides the rate menu item and starts MarketActivity, which in
		// turn fires a view intent on the market URL string.
		dialog(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(app.getMainLooper()).idle();
		assertTrue(prefs.getBoolean("PREF_RATE_DONT_SHOW", false));
		assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_settings_rate).isVisible());
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(MarketActivity.class.getName(), market.getComponent().getClassName());
		Intent view = shadowOf(Robolectric.buildActivity(MarketActivity.class, market).setup().get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(app.getString(R.string.appMarketUrl), view.getDataString());

		// Preferences are cleared first so the neutral case can prove it writes nothing at all.
		prefs.edit().clear().commit();
		RateDialogHelper.showRateDialog(activity);
		shadowOf(app.getMainLooper()).idle();
		dialog(activity).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(app.getMainLooper()).idle();
		assertTrue(prefs.getAll().isEmpty());

		RateDialogHelper.showRateDialog(activity);
		shadowOf(app.getMainLooper()).idle();
		dialog(activity).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(app.getMainLooper()).idle();
		assertTrue(prefs.getBoolean("PREF_RATE_DONT_SHOW", false));
		// Negative also sets don't-show but starts no activity; the positive click's intent was
		// already taken off the queue.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}

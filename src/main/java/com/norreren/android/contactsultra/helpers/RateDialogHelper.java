/*
 * Decides from stored times whether the rate dialog is due, and adds it only if no fragment with
 * its tag exists. Unless "don't show" is set, the first call records the first-launch time. The
 * dialog appears only when at least 70.5 hours have passed since then and 23.5 hours since the
 * last showing.
 */
package com.norreren.android.contactsultra.helpers;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norreren.android.contactsultra.ContactsUltraApplication;
import com.norreren.android.contactsultra.contactlist.RateDialogFragment;

public class RateDialogHelper {

	public static void showRateDialogIfDue(final Activity activity) {
		assert activity != null;

		final ContactsUltraApplication app = (ContactsUltraApplication) activity.getApplication();
		assert app != null;

		final SharedPreferences prefs = PreferenceManager
			.getDefaultSharedPreferences(activity);

		// check if user clicked "Don't show again"
		final boolean dontShow = prefs.getBoolean(
			"PREF_RATE_DONT_SHOW", false);
		if (dontShow) {
			return;
		}
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("PREF_RATE_DONT_SHOW", false).commit();

		// read first launch key
		final long currentTm = System.currentTimeMillis();
		long firstLaunch = prefs.getLong("PREF_RATE_FIRST_LAUNCH", 0);
		// 0 means no launch has been recorded, so this call becomes the first launch.
		if (firstLaunch == 0) {
			editor.putLong("PREF_RATE_FIRST_LAUNCH", currentTm);
			editor.commit();
			firstLaunch = currentTm;
		}

		// read show delayed key
		final long lastShown = prefs.getLong("PREF_RATE_LAST_SHOWN", 0);

		// check if it is due to show
		final long k_firstInstallToShow = 253800000; // 70.5 hours
		final long k_minIntervalBetweenShows = 84600000; // 23.5 hours
		// Example: with first launch at T and no earlier showing (lastShown 0), the first call at
		// or after T + 253800000 ms shows the dialog, and the next showing needs 84600000 ms more.
		final boolean showDialog = currentTm >= firstLaunch
				+ k_firstInstallToShow && currentTm >= lastShown + k_minIntervalBetweenShows;
		if (showDialog) {
			app.getTracker().trackEvent(EventCategory.UI, DialogEvent.SHOW,
				"rate_dialog", null);

			// The time is stored before showing, so the 23.5-hour wait applies however the dialog
			// is closed.
			editor.putLong("PREF_RATE_LAST_SHOWN", currentTm);
			editor.commit();

			showRateDialog(activity);
		}
	}

	public static void showRateDialog(final Activity activity) {
		assert activity != null;

		// Looking the fragment up by tag prevents a second dialog while one is already attached.
		if (activity.getFragmentManager().findFragmentByTag("RateDialogFragment") == null) {
			final RateDialogFragment rateDialog = new RateDialogFragment();
			rateDialog.show(activity.getFragmentManager(), "RateDialogFragment");
		}
	}

}

/*
 * Robolectric tests of the remove-ads flow in SettingsActivity. While unpaid, the ad fragment
 * shows one banner, and a tap on the remove button ends in a tracked purchase error with the
 * button still shown. Once the SKU is owned, the same tap swaps the button for the no-ads image
 * and stores isPaused, and later SettingsActivity instances get no ad fragment. The last test
 * reads the same state straight through BillingManager, with no activity at all.
 */
package com.norreren.android.contactsultra;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.appbrain.AppBrainBanner;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.Tracker;
import com.norreren.android.billing.util.BillingHelper;
import com.norreren.android.contactsultra.activities.SettingsActivity;
import com.norreren.android.contactsultra.contactlist.AdFragment;
import com.norreren.android.contactsultra.helpers.BillingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Drops the app's singletons and the billing ownership, so one test's purchase can't carry
		// over into the next.
		DeviceData.install(app);
	}

	static Activity settings() {
		// setup() runs create, start and resume, so the fragments are attached when this returns.
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	static Fragment adFragment(Activity activity) {
		// Null when no fragment sits in the ad container, which is how the paid state shows.
		return activity.getFragmentManager().findFragmentById(R.id.adFragmentContainer);
	}

	static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void unpaidTapKeepsTheAds() {
		Activity activity = settings();
		Fragment ad = adFragment(activity);
		assertTrue(ad instanceof AdFragment);
		ViewGroup container = ad.getView().findViewById(R.id.adViewContainer);
		assertEquals(1, container.getChildCount());
		// Either banner class is accepted; this test doesn't fix which one fills the container.
		assertTrue(container.getChildAt(0) instanceof AdView || container.getChildAt(0) instanceof AppBrainBanner);

		// Cleared so that the last event afterwards can only come from this click.
		Tracker.SENT.clear();
		activity.findViewById(R.id.buttonRemoveAds).performClick();
		// The stand-in's purchase flow ended unpaid (user cancelled).
		Map<String, String> last = Tracker.SENT.get(Tracker.SENT.size() - 1);
		assertEquals("PURCHASE_ERROR", last.get("label"));
		assertEquals("-1005", last.get("value"));
		assertTrue(shown(activity, R.id.buttonRemoveAds));
		assertFalse(shown(activity, R.id.imageViewNoAds));
		// A fresh activity still gets the ad fragment, so nothing was stored as paid.
		assertTrue(adFragment(settings()) instanceof AdFragment);
	}

	@Test
	public void purchaseRemovesTheAds() {
		Activity activity = settings();
		// Ownership is set after the activity exists, so only the click can pick it up.
		BillingHelper.ownForTest(app.getString(R.string.removeAdsSku));
		activity.findViewById(R.id.buttonRemoveAds).performClick();
		assertFalse(shown(activity, R.id.buttonRemoveAds));
		assertTrue(shown(activity, R.id.imageViewNoAds));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isPaused", false));
		// A new SettingsActivity reads the stored state and leaves the ad container empty.
		assertNull(adFragment(settings()));
	}

	@Test
	public void startQueryReadsTheInventory() {
		BillingHelper.ownForTest(app.getString(R.string.removeAdsSku));
		// Constructing BillingManager is enough for both isPaused and the stored preference to
		// reflect ownership.
		assertTrue(new BillingManager(app).isPaused());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isPaused", false));

		BillingHelper.resetForTest();
		assertFalse(new BillingManager(app).isPaused());
		// The default is true here, so a false result proves the key was written as false and is
		// not just absent.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isPaused", true));
	}
}

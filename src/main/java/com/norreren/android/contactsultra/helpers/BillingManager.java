/*
 * Sets up a BillingHelper with a public key joined from two string resources. It also reports a
 * paused flag read from preferences at construction. The constructor reads and tracks that flag,
 * creates the listeners and starts helper setup. Exceptions during setup are logged and passed to
 * the application instead of being thrown. handleActivityResult forwards activity results to the
 * helper.
 */
package com.norreren.android.contactsultra.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;

import com.norreren.android.billing.util.BillingHelper;
import com.norreren.android.billing.util.IabInventoryFinishedListener;
import com.norreren.android.billing.util.IabSetupFinishedListener;
import com.norreren.android.billing.util.OnConsumeFinishedListener;
import com.norreren.android.contactsultra.ContactsUltraApplication;
import com.norreren.android.contactsultra.R;

public class BillingManager {
	private static final String TAG = "IabManager";

	/**
	 * Fields without private are package-visible, so the listeners, which are given this, can
	 * reach them.
	 */
	BillingHelper billingHelper = null;

	boolean paused = false;
	private IabSetupFinishedListener setupListener = null;
	IabInventoryFinishedListener purchaseFinishedListener = null;
	OnConsumeFinishedListener consumeFinishedListener = null;

	SyncListener callback = null;
	private String keyPart1 = null;
	private String keyPart2 = null;

	String removeAdsSku = null;

	final ContactsUltraApplication app;

	public BillingManager(final Context context) {
		assert context != null;
		this.app = (ContactsUltraApplication) context.getApplicationContext();
		assert this.app != null;

		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this.app);
		this.paused = prefs.getBoolean("isPaused", false);
		// The flag is tracked as value 1 when paused and 0 when not.
		this.app.getTracker().trackEvent(EventCategory.STATE, ScreenEvent.VALUE,
				"IS_ADS_FREE_LAUNCH", (long) (this.paused ? 1 : 0));

		final Resources res = this.app.getResources();
		this.keyPart1 = res.getString(R.string.k1);
		this.keyPart2 = res.getString(R.string.k2);
		this.removeAdsSku = res.getString(R.string.removeAdsSku);

		// Each listener is built with this manager, so it can act on the manager's state.
		this.setupListener = new IabSetupListener(this);
		this.purchaseFinishedListener = new IabInventoryListener(this);
		this.consumeFinishedListener = new IabConsumeListener(this);

		// the public key is stored in two resource parts
		this.billingHelper = new BillingHelper(this.app,
				this.keyPart1 + this.keyPart2);
		try {
			this.billingHelper.a(this.setupListener);
		} catch (final Exception e) {
			Log.e(TAG, "Exception: ", e);
			this.app.logException(e);
		}
	}

	public void startSetup(final SyncListener callback) {
		try {
			// The assertions require that no callback and no helper are present when this runs.
			assert this.callback == null;
			this.callback = callback;

			assert this.billingHelper == null;
			this.billingHelper = new BillingHelper(this.app,
					this.keyPart1 + this.keyPart2);
			this.billingHelper.a(this.setupListener);
		} catch (final Exception e) {
			Log.e(TAG, "Exception: ", e);
			this.app.logException(e);
		}
	}

	public boolean handleActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		assert this.billingHelper != null;
		// Returns whatever the helper's call returns for this result.
		if (this.billingHelper.a(requestCode, resultCode, data)) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isPaused() {
		return this.paused;
	}
}

// Stands in for the in-app billing helper (IabHelper). It answers unpaid: setup succeeds, the
// inventory holds no purchase and a purchase flow ends as cancelled by the user. It checks no key.
// Test hook: BillingHelper.ownForTest(sku) makes later inventory queries and purchase flows report
// a purchase of that sku; BillingHelper.resetForTest() forgets every such sku.
package com.norreren.android.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class BillingHelper {
	static final int RESULT_OK = 0;
	static final int RESULT_USER_CANCELLED = -1005;

	private static final Set<String> ownedSkus = new CopyOnWriteArraySet<String>();

	public BillingHelper(final Context context, final String publicKey) {
	}

	/** Test hook: the sku counts as bought from now on. */
	public static void ownForTest(final String sku) {
		ownedSkus.add(sku);
	}

	/** Test hook: no sku counts as bought any more. */
	public static void resetForTest() {
		ownedSkus.clear();
	}

	/** startSetup(listener) */
	public void a(final IabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(final IabInventoryFinishedListener listener) {
		// The listener is called at once on this thread, while IabHelper queries on another thread
		// and posts back.
		listener.onIabInventoryFinished(new IabResult(RESULT_OK, "Inventory refresh successful."), new Inventory(ownedSkus));
	}

	public void launchPurchaseFlow(final Activity activity, final String sku, final int requestCode,
			final OnConsumeFinishedListener listener, final String payload) {
		// Answers at once, while IabHelper waits for the purchase screen's result.
		if (ownedSkus.contains(sku)) {
			listener.onIabPurchaseFinished(new IabResult(RESULT_OK, "Success"), new Purchase(sku));
		} else {
			listener.onIabPurchaseFinished(new IabResult(RESULT_USER_CANCELLED, "User cancelled."), null);
		}
	}

	/** handleActivityResult(requestCode, resultCode, data): no flow is ever pending here. */
	public boolean a(final int requestCode, final int resultCode, final Intent data) {
		return false;
	}

	public void dispose() {
	}
}

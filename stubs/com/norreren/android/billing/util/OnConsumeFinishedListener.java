// Stands in for the in-app billing helper's listener that launchPurchaseFlow reports to; purchase is
// null on failure.
package com.norreren.android.billing.util;

public interface OnConsumeFinishedListener {
	void onIabPurchaseFinished(IabResult result, Purchase purchase);
}

// Stands in for the in-app billing helper's purchase-finished listener; purchase is null on failure.
package com.norreren.android.billing.util;

public interface OnPurchaseFinishedListener {
	void onIabPurchaseFinished(IabResult result, Purchase purchase);
}

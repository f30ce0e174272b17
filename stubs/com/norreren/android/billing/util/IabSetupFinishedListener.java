// Stands in for the in-app billing helper's setup-finished listener.
package com.norreren.android.billing.util;

public interface IabSetupFinishedListener {
	void onIabSetupFinished(IabResult result);
}

// Stands in for the in-app billing helper's inventory-query-finished listener.
package com.norreren.android.billing.util;

public interface IabInventoryFinishedListener {
	void onIabInventoryFinished(IabResult result, Inventory inventory);
}

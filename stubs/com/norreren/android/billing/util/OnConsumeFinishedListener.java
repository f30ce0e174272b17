// Stands in for the in-app billing helper's consume-finished listener. The app hands its one to
// launchPurchaseFlow, so it is a purchase-finished listener.
package com.norreren.android.billing.util;

public interface OnConsumeFinishedListener extends OnPurchaseFinishedListener {
}

/*
 * RemoveAdsClickListener is one implementer: it returns its fragment's activity and redraws ads
 * when told.
 */
package com.norreren.android.contactsultra.helpers;

import android.app.Activity;

/**
 * Given to BillingManager.startSetup: the purchase flow starts from its activity, and it hears when
 * the purchase state changed.
 */
public interface SyncListener {
	Activity getActivity();

	void onPurchaseStateUpdated();
}

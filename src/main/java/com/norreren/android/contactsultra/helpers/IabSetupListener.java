package com.norreren.android.contactsultra.helpers;

import android.util.Log;

import com.norreren.android.billing.util.IabResult;
import com.norreren.android.billing.util.IabSetupFinishedListener;

/**
 * Runs once billing setup ends. With no pending callback it only refreshes ownership; with one it
 * starts the remove-ads purchase.
 */
class IabSetupListener implements IabSetupFinishedListener {

    final BillingManager manager;

    IabSetupListener(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        // Exceptions are logged and reported here rather than thrown back into the billing helper.
        try {
            if (!result.isSuccess()) {
                // Oh noes, there was a problem.
                Log.e("IabManager", "IAB setup error: " + result);
                manager.app.getTracker()
                    .trackEvent(EventCategory.STATE,
                        ScreenEvent.VALUE,
                        "PURCHASE_SETUP_ERROR",
                        Long.valueOf(result.getResponse()));
            } else {
                // IAB is fully set up.
                Log.d("IabManager", "IAB setup OK: " + result);
                // A null callback means no user asked to buy, so the inventory query just resyncs
                // the stored ads-free state.
                if (manager.callback == null) {
                    // launch with no user action - just resume
                    // query the inventory
                    manager.billingHelper.queryInventoryAsync(manager.purchaseFinishedListener);
                } else {
                    // launch with user action - start the remove ads
                    // purchase flow
                    manager.billingHelper.launchPurchaseFlow(manager.callback.getActivity(), manager.removeAdsSku,10001,
                    		manager.consumeFinishedListener, "");
                }
            }
        } catch (Exception e) {
            // Oh noes, there was a problem.
            Log.e("IabManager", "Exception: ", e);
            manager.app.logException(e);
        }
    }
}

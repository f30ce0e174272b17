/*
 * A failed result is logged and tracked with its response code. A successful remove-ads result
 * sets manager.paused, tracks it, stores it under "isPaused" and notifies the manager's callback.
 * On either path the callback and helper are then cleared.
 */
package com.norreren.android.contactsultra.helpers;

import android.preference.PreferenceManager;
import android.util.Log;

import com.norreren.android.billing.util.IabResult;
import com.norreren.android.billing.util.OnConsumeFinishedListener;
import com.norreren.android.billing.util.Purchase;

/**
 * Runs once the remove-ads purchase flow ends. Success or failure, the callback and the helper are
 * released afterwards, so a later tap can start a new flow.
 */
class IabConsumeListener implements OnConsumeFinishedListener {

    final BillingManager manager;

    IabConsumeListener(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        try {
            if (result.isFailure()) {
                Log.e("IabManager", "IAB purchase error: " + result);
                manager.app.getTracker()
                    .trackEvent(EventCategory.STATE,
                        ScreenEvent.VALUE,
                        "PURCHASE_ERROR",
                        Long.valueOf(result.getResponse()));
            } else if (purchase.getSku().equals(manager.removeAdsSku)) {
                Log.d("IabManager", "IAB purchase OK: " + result);
                // we know state is paused now
                manager.paused = true;
                manager.app.getTracker()
                    .trackEvent(EventCategory.STATE,
                        ScreenEvent.VALUE,
                        "IS_ADS_FREE_PURCHASE",
                        1L);
                // permanently save the state in app preferences
                PreferenceManager.getDefaultSharedPreferences(manager.app)
                    .edit()
                    .putBoolean("isPaused", manager.paused)
                    .commit();
                // update the ui
                if (manager.callback != null) {
                    manager.callback.onPurchaseStateUpdated();
                }
            }
            manager.callback = null;
            // dispose of the helper now that we are done with it
            manager.billingHelper.dispose();
            manager.billingHelper = null;
        } catch (Exception e) {
            Log.e("IabManager", "Exception: ", e);
            manager.app.logException(e);
        }
    }
}

package com.norreren.android.contactsultra.helpers;

import android.preference.PreferenceManager;
import android.util.Log;

import com.norreren.android.billing.util.IabInventoryFinishedListener;
import com.norreren.android.billing.util.IabResult;
import com.norreren.android.billing.util.Inventory;

/**
* Listener that's called when we finish querying the items we own
*/
class IabInventoryListener implements IabInventoryFinishedListener {

   final BillingManager manager;

   IabInventoryListener(BillingManager manager) {
       this.manager = manager;
   }

   @Override
   public void onIabInventoryFinished(IabResult result,
                                      Inventory inventory) {
       try {
           // On failure, paused, the stored preference, the callback and the helper are all left
           // untouched, so a later run can retry.
           if (result.isFailure()) {
               // Oh noes, we couldn't query! :(
               Log.e("IabManager",
                   "IAB inventory error: " + result);
               manager.app.getTracker()
                   .trackEvent(EventCategory.STATE,
                       ScreenEvent.VALUE,
                       "PURCHASE_QUERY_ERROR",
                       Long.valueOf(result.getResponse()));
           } else {
               Log.d("IabManager",
                   "IAB inventory OK: " + result);
               // update our knowledge of paused state
               if (inventory.getPurchase(manager.removeAdsSku) != null) {
                   Log.d("IabManager",
                       "IAB inventory item purchased");
                   // we know state is paused now
                   manager.paused = true;
               } else {
                   Log.d("IabManager",
                       "IAB inventory item NOT purchased");
                   // we know state is not paused now
                   manager.paused = false;
               }
               manager.app.getTracker()
                   .trackEvent(EventCategory.STATE,
                       ScreenEvent.VALUE,
                       "IS_ADS_FREE_QUERY",
                       manager.paused ? 1L : 0L);
               // permanently save the state in app preferences
               PreferenceManager.getDefaultSharedPreferences(manager.app)
                   .edit()
                   .putBoolean("isPaused",
                       manager.paused)
                   .commit();
               // update the ui to allow use of the app
               if (manager.callback != null) {
                   manager.callback.onPurchaseStateUpdated();
                   manager.callback = null;
               }
               // dispose of the helper now that we are done with it
               manager.billingHelper.dispose();
               manager.billingHelper = null;
           }
       } catch (Exception e) {
           // Oh noes, there was a problem.
           Log.e("IabManager", "Exception: ", e);
           manager.app.logException(e);
       }
   }
}

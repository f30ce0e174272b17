/*
 * On a click it records a tracker event and registers a SyncListener with the application. That
 * listener supplies the fragment's activity and, when told the purchase state changed, has the
 * fragment recompute its ad visibility.
 */
package com.norreren.android.contactsultra.contactlist;

import android.app.Activity;
import android.view.View;

import com.norreren.android.contactsultra.ContactsUltraApplication;
import com.norreren.android.contactsultra.helpers.EventCategory;
import com.norreren.android.contactsultra.helpers.SyncListener;
import com.norreren.android.contactsultra.helpers.UiEvent;

/**
 * Remove-ads button: starts the purchase; once the purchase state is known the button or the no-ads
 * image is shown.
 */
class RemoveAdsClickListener implements View.OnClickListener {

  final SettingsFragment settingsFragment;
  private final ContactsUltraApplication application;

  RemoveAdsClickListener(SettingsFragment settingsfragment,
      ContactsUltraApplication application) {
    settingsFragment = settingsfragment;
    this.application = application;
  }

  public void onClick(View view) {
    application.getTracker().trackEvent(EventCategory.ACTION, UiEvent.CLICK,
        "remove_ads_button", null);
    // Every click registers a new listener object.
    application.addSyncListener(new SyncListener() {
      public Activity getActivity() {
        // Looked up on each call, so it gives whatever activity the fragment holds at that moment,
        // or null once it is detached.
        return settingsFragment.getActivity();
      }

      public void onPurchaseStateUpdated() {
        settingsFragment.updateAdVisibility(application);
      }
    });
  }
}

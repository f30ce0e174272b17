/*
 * On a click it flips the row's check mark, stores the result as the account's sync setting,
 * tracks it and has the fragment refresh that row.
 */
package com.norreren.android.contactsultra.contactlist;

import android.view.View;

import com.norreren.android.contactsultra.helpers.AbstractAccount;
import com.norreren.android.contactsultra.helpers.EventCategory;
import com.norreren.android.contactsultra.helpers.UiEvent;

/**
 * Sync checkbox of an account row: stores the new setting and refreshes the row's visibilities.
 */
class SyncCheckedListener implements View.OnClickListener {

  final SettingsFragment settingsFragment;
  private final AbstractAccount account;
  private final AccountViewHolder holder;

  SyncCheckedListener(SettingsFragment settingsFragment, AbstractAccount account,
      AccountViewHolder holder) {
    this.settingsFragment = settingsFragment;
    this.account = account;
    this.holder = holder;
  }

  public void onClick(View view) {
    // Flipped here first, then read back, so the stored setting and the tracked value both match
    // what the row shows.
    holder.syncCheckedView.toggle();
    boolean checked = holder.syncCheckedView.isChecked();
    account.setSyncEnabled(checked);
    settingsFragment.application.getTracker().trackEvent(EventCategory.UI,
        UiEvent.TOGGLE, "sync_checkbox", checked ? 1L : 0L);
    settingsFragment.updateAccountViewState(account, holder);
  }
}

/*
 * Refreshes the matching account row on the settings screen when a sync-started broadcast arrives.
 * The account id comes from the INTENT_ACCOUNT extra and is looked up in the fragment's
 * accountsById map; an id the map doesn't hold is ignored.
 */
package com.norreren.android.contactsultra.contactlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norreren.android.contactsultra.helpers.AbstractAccount;
import com.norreren.android.contactsultra.helpers.AccountsHelper.AccountId;

class ImapStartedReceiver extends BroadcastReceiver {

  final SettingsFragment settingsFragment;

  ImapStartedReceiver(SettingsFragment settingsFragment) {
    super();
    this.settingsFragment = settingsFragment;
  }

  public void onReceive(Context context, Intent intent) {
    AccountId accountId = intent.getParcelableExtra("INTENT_ACCOUNT");
    if (!SettingsFragment.ASSERTIONS_OFF && accountId == null)
      throw new AssertionError();
    AbstractAccount account = (AbstractAccount) settingsFragment.accountsById
        .get(accountId);
    if (account == null) {
      return;
    } else {
      Log.d("SettingsFragment", new StringBuilder().append("[")
          .append(account.getAccountId().name).append("] ")
          .append("imapStartedReceiver.onReceive()").toString());
      // Passing -1 for progress and max makes the row's bar indeterminate, and a null text lets
      // updateAccountView format the last sync time itself.
      settingsFragment.updateAccountView(account, -1, -1, null);
      return;
    }
  }
}

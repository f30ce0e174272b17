/*
 * Each broadcast's AccountId extra is mapped to the fragment's account through accountsById. That
 * account's row is then redrawn without progress, and the sync menu item is updated.
 */
package com.norreren.android.contactsultra.contactlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norreren.android.contactsultra.helpers.AbstractAccount;
import com.norreren.android.contactsultra.helpers.AccountsHelper.AccountId;

/**
 * Refreshes an account's row from its stored state once its sync has ended.
 */
class ImapFinishedReceiver extends BroadcastReceiver {

  final SettingsFragment settingsFragment;

  ImapFinishedReceiver(SettingsFragment settingsFragment) {
    super();
    this.settingsFragment = settingsFragment;
  }

  public void onReceive(Context context, Intent intent) {
    AccountId accountId = intent.getParcelableExtra("INTENT_ACCOUNT");
    // A broadcast without the account extra fails here unless ASSERTIONS_OFF is set.
    if (!SettingsFragment.ASSERTIONS_OFF && accountId == null)
      throw new AssertionError();
    // The lookup works with a parcelled copy of the id, because AccountId equality and hashing
    // rest only on its id string.
    AbstractAccount account = (AbstractAccount) settingsFragment.accountsById
        .get(accountId);
    // Ids of accounts not listed on this screen are ignored.
    if (account == null)
      return;
    Log.d("SettingsFragment", "[" + account.getAccountId().name + "] "
        + "imapFinishedReceiver.onReceive()");
    settingsFragment.updateAccountView(account, -1, -1, null);
    settingsFragment.updateSyncMenuItem();
  }
}

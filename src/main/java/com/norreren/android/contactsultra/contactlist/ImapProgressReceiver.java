/*
 * Each progress broadcast is mapped to the fragment's account through accountsById, and its
 * current, total and info extras are handed to updateAccountView for that row.
 */
package com.norreren.android.contactsultra.contactlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norreren.android.contactsultra.helpers.AbstractAccount;
import com.norreren.android.contactsultra.helpers.AccountsHelper.AccountId;

/**
 * Shows a sync's progress in its account's row: the bar at current of total and the info text.
 */
class ImapProgressReceiver extends BroadcastReceiver {

  final SettingsFragment settingsFragment;

  ImapProgressReceiver(SettingsFragment settingsFragment) {
    super();
    this.settingsFragment = settingsFragment;
  }

  public void onReceive(Context context, Intent intent) {
    AccountId accountId = intent.getParcelableExtra("INTENT_ACCOUNT");
    // A broadcast without the account extra fails here unless ASSERTIONS_OFF is set.
    if (!SettingsFragment.ASSERTIONS_OFF && accountId == null)
      throw new AssertionError();
    // A parcelled copy finds the key, because AccountId equality rests only on its id string.
    AbstractAccount account = (AbstractAccount) settingsFragment.accountsById
        .get(accountId);
    // Ids of accounts not listed on this screen are ignored.
    if (account == null)
      return;
    // Missing counts arrive as -1 and missing info as null, the same values ImapFinishedReceiver
    // passes for a redraw without progress.
    settingsFragment.updateAccountView(account,
        intent.getIntExtra("INTENT_ACCOUNT_CURRENT", -1),
        intent.getIntExtra("INTENT_ACCOUNT_TOTAL", -1),
        intent.getStringExtra("INTENT_ACCOUNT_INFO"));
  }
}

package com.norreren.android.contactsultra.contactlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;

import com.norreren.android.contactsultra.helpers.AbstractAccount;
import com.norreren.android.contactsultra.helpers.AccountsHelper.AccountId;

/**
 * Refreshes an account's row from its stored state once its sync has ended.
 */
class ImapFinishedReceiver extends BroadcastReceiver {

  final SettingsFragment settingsFragment;

  ImapFinishedReceiver(SettingsFragment settingsfragment) {
    super();
    settingsFragment = settingsfragment;
  }

  public void onReceive(Context context, Intent intent) {
    Parcelable extra = intent.getParcelableExtra("INTENT_ACCOUNT");
    AccountId accountId = (AccountId) extra;
    if (!SettingsFragment.$assertionsOff && accountId == null)
      throw new AssertionError();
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

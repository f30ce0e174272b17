package com.norreren.android.contactsultra.contactlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.norreren.android.contactsultra.helpers.AbstractAccount;
import com.norreren.android.contactsultra.helpers.AccountsHelper.AccountId;

/**
 * Shows a sync's progress in its account's row: the bar at current of total and the info text.
 */
class ImapProgressReceiver extends BroadcastReceiver {

  final SettingsFragment settingsFragment;

  ImapProgressReceiver(SettingsFragment settingsfragment) {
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
    settingsFragment.updateAccountView(account,
        intent.getIntExtra("INTENT_ACCOUNT_CURRENT", -1),
        intent.getIntExtra("INTENT_ACCOUNT_TOTAL", -1),
        intent.getStringExtra("INTENT_ACCOUNT_INFO"));
  }
}

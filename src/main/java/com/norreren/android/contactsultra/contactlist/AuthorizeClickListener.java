/*
 * On a click it chooses a synchronizer by account kind: a GmailAccount gets a GmailSynchronizer
 * for its platform account, and any other account gets the device one. It then authenticates
 * through the fragment's activity. The callback that runs afterwards starts ImapService and
 * redraws the row.
 */
package com.norreren.android.contactsultra.contactlist;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.norreren.android.contactsultra.helpers.AbstractAccount;
import com.norreren.android.contactsultra.helpers.GmailAccount;
import com.norreren.android.contactsultra.services.ImapService;
import com.norreren.android.contactsultra.sync.AccountSynchronizer;
import com.norreren.android.contactsultra.sync.AuthCallback;
import com.norreren.android.contactsultra.sync.DeviceSynchronizer;
import com.norreren.android.contactsultra.sync.GmailSynchronizer;

/**
 * Authorize button of an account row: asks for access interactively, then starts a sync, which
 * fetches and stores the token, and refreshes the row.
 */
class AuthorizeClickListener implements View.OnClickListener {

  final SettingsFragment settingsFragment;
  private final AbstractAccount account;

  AuthorizeClickListener(SettingsFragment settingsFragment, AbstractAccount account) {
    this.settingsFragment = settingsFragment;
    this.account = account;
  }

  public void onClick(View view) {
    // Read at click time so the callback uses the activity attached now; it is final because the
    // anonymous callback captures it.
    final Activity activity = settingsFragment.getActivity();
    AccountSynchronizer synchronizer;
    if (account instanceof GmailAccount)
      synchronizer = new GmailSynchronizer(activity,
          ((GmailAccount) account).getAccount());
    else
      synchronizer = new DeviceSynchronizer(activity);
    synchronizer.authenticate(activity, new AuthCallback() {
      public void onAuthenticated() {
        activity.startService(new Intent(activity, ImapService.class));
        // Passes the same -1, -1, null that ImapFinishedReceiver uses, so the row is redrawn from
        // stored state with no progress values.
        settingsFragment.updateAccountView(account, -1, -1, null);
      }
    });
  }
}

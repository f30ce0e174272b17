package com.norreren.android.contactsultra.sync;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;

class TokenCallback implements AccountManagerCallback
{
  final GmailSynchronizer synchronizer;
  private final AuthCallback callback;

  TokenCallback(final GmailSynchronizer synchronizer, final AuthCallback callback)
  {
    this.synchronizer = synchronizer;
    this.callback = callback;
  }

  @Override
  public void run(final AccountManagerFuture future)
  {
    // The future's result is never read, so onAuthenticated fires whether the token request
    // succeeded, failed or was cancelled.
    callback.onAuthenticated();
  }
}

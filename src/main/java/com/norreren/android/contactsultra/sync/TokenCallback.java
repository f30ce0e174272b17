/*
 * Receives the result of the interactive token request that GmailSynchronizer.onAuthenticate
 * starts and tells the waiting AuthCallback when a token came back. It passes on success only and
 * does not keep the token itself.
 */
package com.norreren.android.contactsultra.sync;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.Bundle;

import java.io.IOException;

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
    // Only a request that returns a token reports success; a failed, cancelled or denied one
    // leaves the account unauthorized.
    try
    {
      // getResult yields a Bundle, and KEY_AUTHTOKEN is set in it only when the request produced a
      // token.
      if (((Bundle) future.getResult()).getString(AccountManager.KEY_AUTHTOKEN) != null)
        callback.onAuthenticated();
    }
    catch (OperationCanceledException | AuthenticatorException | IOException e)
    {
    }
  }
}

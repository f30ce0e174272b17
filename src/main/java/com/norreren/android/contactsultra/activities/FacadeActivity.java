package com.norreren.android.contactsultra.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;

import com.norreren.android.contactsultra.ContactsUltraApplication;
import com.norreren.android.contactsultra.R;
import com.norreren.android.contactsultra.services.FirstLaunchListener;
import com.norreren.android.contactsultra.services.FirstLaunchService;

/**
 * Entry screen. It shows progress while FirstLaunchService bootstraps, then replaces itself with
 * the contact list.
 */
public class FacadeActivity extends Activity implements FirstLaunchListener {
  ContactsUltraApplication app = null;
  private ProgressDialog progressDialog = null;
  FirstLaunchService launchService = null;
  private final ServiceConnection serviceConnection =
      new FirstLaunchConnection(this);

  //
  // Helper methods
  //

  final void openContactsList(boolean skipAnimation) {
    // This activity will not go on the back stack
    startActivity(new Intent(this, ContactsListActivity.class));
    finish();

    // Zero resources mean no transition animation. The call counts only after startActivity or
    // finish.
    if (skipAnimation)
      overridePendingTransition(0, 0);
  }

  //
  // Overridden Activity methods
  //

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    this.app = (ContactsUltraApplication) this.getApplication();
    assert this.app != null;

    // If we don't need to run the bootstrap service, we can proceed
    // directly to the list
    if (!this.app.isBootstrapPending())
      openContactsList(true);
  }

  @Override
  protected void onResume() {
    super.onResume();

    // A dialog is created on every resume and dismissed on every pause, so at most one exists.
    assert this.progressDialog == null;
    this.progressDialog = new ProgressDialog(this);
    this.progressDialog.setTitle(
        getResources().getString(R.string.firstLaunch_title));
    this.progressDialog.setMessage(
        getResources().getString(R.string.firstLaunch_message));
    this.progressDialog.setIndeterminate(false);
    this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    this.progressDialog.setCancelable(false);
    this.progressDialog.show();

    // The bind below passes flag 0, which does not create the service, so it must be started
    // first.
    if (!FirstLaunchService.isStarted())
      startService(new Intent(this, FirstLaunchService.class));

    bindService(
        new Intent(this, FirstLaunchService.class), this.serviceConnection, 0);
  }

  @Override
  protected void onPause() {
    super.onPause();

    // launchService is set only once onServiceConnected has run. The listener is cleared so the
    // service stops calling back into a paused screen. The binding made in onResume is released
    // even when no connection has arrived yet.
    if (this.launchService != null) {
      this.launchService.setListener(null);
      this.launchService = null;
    }
    unbindService(this.serviceConnection);

    assert this.progressDialog != null;
    this.progressDialog.dismiss();
    this.progressDialog = null;
  }

  //
  // FirstLaunchListener implementation
  //

  @Override
  public void onProgress(String text, int value, int total) {
    // Progress that arrives while no dialog is shown is dropped.
    if (this.progressDialog != null) {
      this.progressDialog.setMessage(text);
      // The maximum first, so the value is not clamped to the old one.
      this.progressDialog.setMax(total);
      this.progressDialog.setProgress(value);
    }
  }

  @Override
  public void onFinished() {
    openContactsList(false);
  }
}

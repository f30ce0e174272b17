package com.norreren.android.contactsultra.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.norreren.android.contactsultra.services.FirstLaunchBinder;

/**
 * Stores the bound service in facade.launchService, whose listener onPause clears.
 */
class FirstLaunchConnection implements ServiceConnection {
  final FacadeActivity facade;

  FirstLaunchConnection(FacadeActivity facade) {
    this.facade = facade;
  }

  @Override
  public void onServiceConnected(ComponentName className, IBinder service) {
    // The cast requires the service to return a FirstLaunchBinder from the same process.
    FirstLaunchBinder binder = (FirstLaunchBinder) service;
    assert binder != null;
    assert facade.launchService == null;
    facade.launchService = binder.getService();
    assert this.facade.launchService != null;

    // Once we get bound to the first launch service we have two scenarios:
    //
    // 1) The first launch work is still pending.  In this case we attach
    // a listener to get progress updates and a callback when it completes.
    //
    // 2) The first launch work has completed.  In this case we just start
    // up the list activity.

    if (facade.app.isBootstrapPending())
      facade.launchService.setListener(facade);
    else
      facade.openContactsList(true);
  }

  @Override
  public void onServiceDisconnected(ComponentName className) {
    // Cleared so onPause skips the listener reset for a lost service.
    facade.launchService = null;
  }
}

/*
 * Handles an authorization broadcast while the settings screen is resumed. It reads the
 * Notification under INTENT_NOTIFICATION, shows its ticker text as a long toast, and sets the
 * result code to RESULT_CANCELED for an ordered broadcast.
 */
package com.norreren.android.contactsultra.contactlist;

import android.app.Activity;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

class AuthNotificationReceiver extends BroadcastReceiver {

  final SettingsFragment settingsFragment;

  AuthNotificationReceiver(SettingsFragment settingsFragment) {
    super();
    this.settingsFragment = settingsFragment;
  }

  public void onReceive(Context context, Intent intent) {
    Log.d("SettingsFragment", "Consuming authorization notification");
    Notification notification = intent.getParcelableExtra("INTENT_NOTIFICATION");
    Toast.makeText(context, notification.tickerText, Toast.LENGTH_LONG).show();
    setResultCode(Activity.RESULT_CANCELED);
  }
}

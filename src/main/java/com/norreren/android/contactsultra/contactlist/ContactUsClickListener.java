/*
 * On a click it fills an ACTION_SENDTO mailto intent and starts it through a chooser from the
 * owning fragment, so the user picks the mail app. All text comes from string resources except the
 * version name passed in.
 */
package com.norreren.android.contactsultra.contactlist;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;

import com.norreren.android.contactsultra.R;

/**
 * Contact-us button: an email to the company whose subject names the app and its version.
 */
class ContactUsClickListener implements View.OnClickListener {

  final SettingsFragment settingsFragment;
  private final Resources resources;
  private final String versionName;

  ContactUsClickListener(SettingsFragment settingsFragment, Resources resources,
      String versionName) {
    this.settingsFragment = settingsFragment;
    this.resources = resources;
    this.versionName = versionName;
  }

  public void onClick(View view) {
    // Uri.fromParts puts the address in as the scheme-specific part, with no fragment.
    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",
        resources.getString(R.string.companyEmail), null));
    // The subject pattern gets the app name as its first argument and versionName as its second,
    // so its placeholders must follow that order.
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(
        resources.getString(R.string.settings_contactUs_subject),
        new Object[] { resources.getString(R.string.app_name), versionName }));
    settingsFragment.startActivity(Intent.createChooser(emailIntent,
        resources.getString(R.string.settings_contactUs_via)));
  }
}

/*
 * Keeps one account row's widgets so they are looked up once and reused. The fields are
 * package-visible and are filled in from outside after construction, which only stores the owning
 * fragment.
 */
package com.norreren.android.contactsultra.contactlist;

import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Views of one account row in the settings, filled by SettingsFragment.
 */
class AccountViewHolder {

  final SettingsFragment settingsFragment;
  TextView accountNameView;
  ProgressBar refreshProgressBar;
  TextView lastUnsuccessfulSyncView;
  TextView lastSyncView;
  CheckedTextView syncCheckedView;
  TextView authorizeView;
  Button authorizeButton;

  AccountViewHolder(SettingsFragment settingsFragment) {
    this.settingsFragment = settingsFragment;
  }
}

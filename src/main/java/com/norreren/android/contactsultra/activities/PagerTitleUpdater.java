/*
 * Copies the title and subtitle the pager reports for its current page onto the activity's action
 * bar, while ContactsPagerActivity keeps it registered.
 */
package com.norreren.android.contactsultra.activities;

import com.norreren.android.contactsultra.contactlist.ContactPageListener;

class PagerTitleUpdater implements ContactPageListener {
  final ContactsPagerActivity activity;

  PagerTitleUpdater(ContactsPagerActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onPageInfoChanged(String title, String subtitle) {
    this.activity.getActionBar().setTitle(title);
    this.activity.getActionBar().setSubtitle(subtitle);
  }
}

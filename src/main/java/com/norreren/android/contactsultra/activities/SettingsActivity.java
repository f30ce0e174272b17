/*
 * Hosts the settings fragment in the plain single-fragment layout, with the home button acting as
 * back. Activity results go to the application before the default handling, and a change to the
 * rate preference invalidates the options menu.
 */
package com.norreren.android.contactsultra.activities;

import android.app.Fragment;
import android.content.Intent;
import android.view.MenuItem;

import com.norreren.android.contactsultra.ContactsUltraApplication;
import com.norreren.android.contactsultra.R;
import com.norreren.android.contactsultra.contactlist.RateSettingsListener;
import com.norreren.android.contactsultra.contactlist.SettingsFragment;

public class SettingsActivity extends SingleFragmentActivity
    implements RateSettingsListener {
  //
  // Overridden SingleFragmentActivity methods
  //

  @Override
  protected Fragment createFragment() {
    return new SettingsFragment();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_fragment;
  }

  //
  // Overridden Activity methods
  //

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean ret = false;

    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        ret = true;
        break;

      default:
        ret = super.onOptionsItemSelected(item);
        break;
    }

    return ret;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    ContactsUltraApplication app =
      (ContactsUltraApplication) this.getApplication();

    // The application handles results first; the default handling runs only when it returns false.
    if (!app.handleActivityResult(requestCode, resultCode, data))
      super.onActivityResult(requestCode, resultCode, data);
  }

  //
  // RateSettingsListener implementation
  //

  @Override
  public void onRatePrefChanged() {
    // Invalidating makes the framework rebuild the options menu after the rate preference changes.
    invalidateOptionsMenu();
  }
}

/*
 * Shows contacts page by page, starting at the chosen one, when launched by
 * ContactListClickHandler with the two extras below. The pager fragment is built from the intent
 * extras and captured in onAttachFragment. It has a title listener only while the activity is
 * resumed, so page changes update the action bar. Back and the home button both exit with a
 * slide-out that mirrors the launch animation.
 */
package com.norreren.android.contactsultra.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.view.MenuItem;

import com.norreren.android.contactsultra.R;
import com.norreren.android.contactsultra.contactlist.ContactPageListener;
import com.norreren.android.contactsultra.contactlist.ContactsPagerFragment;

public class ContactsPagerActivity extends SingleFragmentActivity {
  public final static String CONTACTS_EXTRA = "EXTRA_CONTACTS";
  public final static String POSITION_EXTRA = "EXTRA_POSITION";
  private ContactsPagerFragment pagerFragment = null;
  private ContactPageListener titleListener = null;

  //
  // Overridden SingleFragmentActivity methods
  //

  @Override
  protected Fragment createFragment() {
    // Requires the launching intent to carry extras; without them getExtras returns null.
    return ContactsPagerFragment.newInstance(
        this.getIntent().getExtras().getParcelableArrayList(
          ContactsPagerActivity.CONTACTS_EXTRA),
        this.getIntent().getExtras().getInt(
          ContactsPagerActivity.POSITION_EXTRA));
  }

  //
  // Overridden Activity methods
  //

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    assert this.titleListener == null;
    this.titleListener = new PagerTitleUpdater(this);
  }

  @Override
  public void onAttachFragment(Fragment fragment) {
    super.onAttachFragment(fragment);

    if (fragment instanceof ContactsPagerFragment) {
      assert this.pagerFragment == null;
      pagerFragment = (ContactsPagerFragment) fragment;
      assert this.pagerFragment != null;
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    this.pagerFragment.addListener(this.titleListener);
  }

  @Override
  protected void onPause() {
    super.onPause();
    this.pagerFragment.removeListener(this.titleListener);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Set after super, which finishes the activity, so the animation applies to this exit.
    overridePendingTransition(R.anim.hold, R.anim.slide_out_to_right);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean ret = false;

    switch (item.getItemId()) {
      // Home routes through onBackPressed so it gets the same exit animation.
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
}

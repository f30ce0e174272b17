/*
 * Hosts the contacts list and, when the layout has a detail container, a detail pane beside it.
 * SingleFragmentActivity.onCreate sets the layout and calls onViewsBound, so dualPane is known
 * before the list fragment is created and before the listeners here are built. Fragments are
 * captured in onAttachFragment, and the click and change listeners are attached in onResume and
 * detached in onPause. Leaving with back shows the application's interstitial, which onCreate
 * loaded.
 */
package com.norreren.android.contactsultra.activities;

import android.app.Fragment;
import android.os.Bundle;

import com.norreren.android.contactsultra.ContactsUltraApplication;
import com.norreren.android.contactsultra.R;
import com.norreren.android.contactsultra.contactlist.ContactActionListener;
import com.norreren.android.contactsultra.contactlist.ContactChangeListener;
import com.norreren.android.contactsultra.contactlist.ContactDetailFragment;
import com.norreren.android.contactsultra.contactlist.ContactsListFragment;

public class ContactsListActivity extends SingleFragmentActivity {
  boolean dualPane = false;
  ContactsListFragment listFragment = null;
  ContactActionListener contactClickListener = null;
  ContactDetailFragment detailFragment = null;
  ContactChangeListener contactChangeListener = null;

  //
  // Overridden SingleFragmentActivity methods
  //

  @Override
  protected Fragment createFragment() {
    return ContactsListFragment.newInstance(this.dualPane);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_masterdetail;
  }

  @Override
  protected void onViewsBound() {
    this.dualPane = findViewById(R.id.detailFragmentContainer) != null;
  }

  //
  // Overridden Activity methods
  //

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    assert this.contactClickListener == null;
    this.contactClickListener = new ContactListClickHandler(this);

    assert this.contactChangeListener == null;
    // The change listener exists only in dual pane, where the list and the detail are visible
    // together.
    if (this.dualPane)
      this.contactChangeListener = new ListContactsRefresher(this);

    ContactsUltraApplication app = (ContactsUltraApplication) getApplication();
    app.loadInterstitial(this);
  }

  @Override
  public void onAttachFragment(Fragment fragment) {
    super.onAttachFragment(fragment);

    if (fragment instanceof ContactsListFragment) {
      assert this.listFragment == null;
      this.listFragment = (ContactsListFragment) fragment;
      assert this.listFragment != null;
    }
    else if (fragment instanceof ContactDetailFragment) {
      assert this.detailFragment == null;
      this.detailFragment = (ContactDetailFragment) fragment;
      assert this.detailFragment != null;

      // Null in single pane, so no listener is added there.
      if (this.contactChangeListener != null)
        this.detailFragment.addListener(this.contactChangeListener);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // listFragment was captured by onAttachFragment when the list fragment attached, which happens
    // before the activity resumes.
    this.listFragment.addListener(this.contactClickListener);

    if (this.detailFragment != null)
      this.detailFragment.addListener(this.contactChangeListener);
  }

  @Override
  protected void onPause() {
    super.onPause();
    this.listFragment.removeListener(this.contactClickListener);

    if (this.detailFragment != null)
      this.detailFragment.removeListener(this.contactChangeListener);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();

    // isFinishing is true here when back closed the activity, so the interstitial shows only on
    // leaving this screen.
    if (isFinishing()) {
      ContactsUltraApplication app =
          (ContactsUltraApplication) getApplication();
      app.showInterstitial();
    }
  }
}

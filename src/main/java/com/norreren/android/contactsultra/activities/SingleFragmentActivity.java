/*
 * Base for screens made of one main fragment plus, for users not signed in, an ad fragment.
 * Subclasses supply the fragment and may change the layout or react once it is set, and onCreate
 * runs those hooks in that order. onStart and onStop log entering and leaving the screen under the
 * subclass's simple name.
 */
package com.norreren.android.contactsultra.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.norreren.android.contactsultra.ContactsUltraApplication;
import com.norreren.android.contactsultra.R;
import com.norreren.android.contactsultra.contactlist.AdFragment;
import com.norreren.android.contactsultra.helpers.EventCategory;
import com.norreren.android.contactsultra.helpers.ScreenEvent;

public abstract class SingleFragmentActivity extends Activity {
  private ContactsUltraApplication app = null;

  protected abstract Fragment createFragment();

  protected int getLayoutId() {
    return R.layout.activity_fragment;
  }

  /**
   * Called right after setContentView and before createFragment, so subclasses can inspect the
   * inflated views.
   */
  protected void onViewsBound() {
    // Default is to do nothing
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    assert this.app == null;
    this.app = (ContactsUltraApplication) getApplication();
    assert this.app != null;

    setContentView(getLayoutId());
    onViewsBound();

    FragmentManager manager = getFragmentManager();
    Fragment fragment = manager.findFragmentById(R.id.fragmentContainer);

    // After recreation the fragment manager restores the earlier fragment, so creating one only
    // when none is found avoids adding a second.
    if (fragment == null) {
      fragment = createFragment();
      manager.beginTransaction().add(R.id.fragmentContainer, fragment)
          .commit();
    }

    if (!((ContactsUltraApplication) getApplication()).isSignedIn()) {
      Fragment adFragment = manager.findFragmentById(R.id.adFragmentContainer);

      // The same check keeps a single ad fragment across recreation.
      if (adFragment == null) {
        adFragment = new AdFragment();
        manager.beginTransaction().add(R.id.adFragmentContainer, adFragment)
            .commit();
      }
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    assert this.app != null;
    this.app.getTracker().trackEvent(
        EventCategory.STATE, ScreenEvent.ENTER, this.getClass().getSimpleName(),
        null);
  }

  @Override
  public void onStop() {
    super.onStop();
    assert this.app != null;
    this.app.getTracker().trackEvent(
        EventCategory.STATE, ScreenEvent.EXIT, this.getClass().getSimpleName(),
        null);
  }
}

/*
 * Shows a banner ad in a fragment, reusing one banner view across all instances through static
 * fields. onAttach caches the application object. onCreateView asks it for a new banner only when
 * none exists yet or the orientation has changed, and onStart then moves that shared view into
 * this fragment's frame.
 */
package com.norreren.android.contactsultra.contactlist;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norreren.android.contactsultra.ContactsUltraApplication;
import com.norreren.android.contactsultra.R;

public class AdFragment extends Fragment {

  private ContactsUltraApplication application = null;
  private static View adView = null;
  private static int lastOrientation = Configuration.ORIENTATION_UNDEFINED;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    application = (ContactsUltraApplication) getActivity().getApplication();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_ad, container, false);

    // The ad view is shared between instances and only recreated when the orientation changes
    int currentOrientation = getResources().getConfiguration().orientation;
    if (adView == null || lastOrientation != currentOrientation) {
      adView = application.getBannerView(getActivity());
    }
    lastOrientation = currentOrientation;

    return rootView;
  }

  @Override
  public void onStart() {
    super.onStart();

    // A view can have only one parent, so the shared banner is first detached from whichever frame
    // held it before; adding it while it is still attached would throw.
    ViewGroup container = (ViewGroup) adView.getParent();
    if (container != null)
      container.removeView(adView);

    ((FrameLayout) getView().findViewById(R.id.adViewContainer)).addView(adView);
  }
}

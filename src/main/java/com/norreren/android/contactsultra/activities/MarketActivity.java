package com.norreren.android.contactsultra.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.norreren.android.contactsultra.R;

/**
 * Only forwards to the app's market page with ACTION_VIEW on the R.string.appMarketUrl link.
 */
public class MarketActivity extends Activity {
  //
  // Overridden Activity methods
  //

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Open the app's page in the market.
    startActivity(
        new Intent(
            Intent.ACTION_VIEW,
            Uri.parse(getResources().getString(
                R.string.appMarketUrl))));
    // Nothing to show, so back returns to the screen that opened the market.
    finish();
  }
}

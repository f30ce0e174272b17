// Stands in for AdMob's InterstitialAd: it is never ready, so it never shows.
package com.google.ads;

import android.app.Activity;
import android.util.Log;

public class i {
	public i(final Activity activity, final String adUnitId) {
	}

	/** loadAd(request) */
	public void a(final d_2 request) {
		Log.d("InterstitialAd", "ad request, test devices " + request.testDevices);
	}

	/** isReady() */
	public boolean a() {
		return false;
	}

	/** stopLoading() */
	public void b() {
	}

	/** show() */
	public void c() {
	}
}

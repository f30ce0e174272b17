// Stands in for AdMob's InterstitialAd: it is never ready, so it never shows.
package com.google.ads;

import android.app.Activity;
import android.util.Log;

public class InterstitialAd {
	/**
	 * The adUnitId is ignored, while AdMob fetches ads for that unit.
	 */
	public InterstitialAd(final Activity activity, final String adUnitId) {
	}

	public void loadAd(final AdRequest request) {
		Log.d("InterstitialAd", "ad request, test devices " + request.testDevices);
	}

	public boolean isReady() {
		return false;
	}

	public void stopLoading() {
	}

	public void show() {
	}
}

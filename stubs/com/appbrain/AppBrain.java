// Stands in for AppBrain's static AppBrain class (init, getAds) and the ads object it returns.
package com.appbrain;

import android.content.Context;

public class AppBrain {
	private static final Ads ADS = new Ads();

	/**
	 * Does nothing here; AppBrain's init starts its SDK.
	 */
	public static void init(final Context context) {
	}

	public static Ads getAds() {
		return ADS;
	}

	/** Stands in for AppBrain's ads object: no interstitial is ever shown. */
	public static class Ads {
		public boolean showInterstitial(final Context context) {
			return false;
		}
	}
}

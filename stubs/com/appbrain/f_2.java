// Stands in for AppBrain's static AppBrain class (init, getAds) and the ads object it returns.
package com.appbrain;

import android.content.Context;

public class f_2 {
	private static final Ads ADS = new Ads();

	/** init(context) */
	public static void b(final Context context) {
	}

	/** getAds() */
	public static Ads a() {
		return ADS;
	}

	/** Stands in for AppBrain's ads object: no interstitial is ever shown. */
	public static class Ads {
		/** showInterstitial(context) */
		public boolean c(final Context context) {
			return false;
		}
	}
}

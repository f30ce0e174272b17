/*
 * Picks one ad network at random for each instance and sends every banner and interstitial call to
 * it, so an instance never mixes networks. initialize runs lazily on the first getBannerView or
 * loadInterstitial call. For interstitials the order is loadInterstitial, then showInterstitial,
 * then destroyInterstitial; show and destroy assert that initialization has already happened. Each
 * switch throws IllegalArgumentException for a network it has no case for.
 */
package com.norreren.android.contactsultra.helpers;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.appbrain.AppBrain;
import com.appbrain.AppBrainBanner;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.norreren.android.contactsultra.ContactsUltraApplication;
import com.norreren.android.contactsultra.R;

import java.util.Random;

/**
 * Show interstitial and/or banner ads from {@link AdNetwork}
 */
public class AdManager {

	private final AdNetwork network;

	private boolean initialized = false;

	private final ContactsUltraApplication app;

	public AdManager(final Context context) {
		assert context != null;
		this.app = (ContactsUltraApplication) context.getApplicationContext();

		final int netCount = AdNetwork.values().length;
		// nextInt(netCount) returns 0 to netCount - 1, so with two networks each is chosen about
		// half the time.
		final int randomNetwork = new Random().nextInt(netCount);
		this.network = AdNetwork.values()[randomNetwork];
	}

	private void initialize() {
		assert !this.initialized;
		switch (this.network) {
			// AdMob needs no global setup step here.
			case ADMOB:
				break;
			case APPBRAIN:
				AppBrain.init(this.app);
				break;
			default:
				throw new IllegalArgumentException("Unhandled ad network " + this.network);
		}

		this.initialized = true;
	}

	public View getBannerView(final Activity activity) {
		assert activity != null;

		if (!this.initialized) {
			initialize();
		}

		switch (this.network) {
			case ADMOB:
				final AdView adView = new AdView(activity, AdSize.BANNER,
						activity.getResources().getString(R.string.adMobBanner));
				final AdRequest adRequest = new AdRequest();
				// The test device resource is a comma list, and each entry is trimmed, so "a, b"
				// adds "a" and "b".
				final String[] testDevices = activity.getResources()
						.getString(R.string.testDevices).split(",");
				for (final String device : testDevices) {
					adRequest.addTestDevice(device.trim());
				}
				adView.loadAd(adRequest);
				return adView;

			case APPBRAIN:
				final AppBrainBanner bannerView = new AppBrainBanner(activity);
				bannerView.d(12);
				bannerView.requestAd();
				return bannerView;

			default:
				throw new IllegalArgumentException("Unhandled ad network " + this.network);
		}
	}

	// interstitial
	// -------------------------------------

	private InterstitialAd interstitial = null;

	public void loadInterstitial(final Activity activity) {
		assert activity != null;

		if (!this.initialized) {
			initialize();
		}

		switch (this.network) {
			case ADMOB:
				// The AdMob interstitial is kept in the field until destroyInterstitial clears it.
				this.interstitial = new InterstitialAd(activity, activity
						.getResources().getString(R.string.adMobInterstitial));
				final AdRequest adRequest = new AdRequest();
				final String[] testDevices = activity.getResources()
						.getString(R.string.testDevices).split(",");
				for (final String device : testDevices) {
					adRequest.addTestDevice(device.trim());
				}
				this.interstitial.loadAd(adRequest);
				break;

			case APPBRAIN:
				// nothing to prefetch with appBrain
				break;

			default:
				throw new IllegalArgumentException("Unhandled ad network " + this.network);
		}
	}

	public void showInterstitial() {
		assert this.initialized;

		switch (this.network) {
			case ADMOB:
				assert this.interstitial != null;
				// If the ad has not finished loading, nothing is shown and the ad is kept.
				if (this.interstitial.isReady()) {
					this.interstitial.show();
				}
				break;

			case APPBRAIN:
				// AppBrain shows its interstitial directly, with no prefetched object.
				AppBrain.getAds().showInterstitial(this.app);
				break;

			default:
				throw new IllegalArgumentException("Unhandled ad network " + this.network);
		}
	}

	public void destroyInterstitial() {
		assert this.initialized;

		switch (this.network) {
			case ADMOB:
				if (this.interstitial != null) {
					// Loading is stopped only if the ad is not ready. The reference is then
					// dropped, so showInterstitial fails its assertion until loadInterstitial runs
					// again.
					if (!this.interstitial.isReady()) {
						this.interstitial.stopLoading();
					}
					this.interstitial = null;
				}
				break;

			case APPBRAIN:
				// nothing to destroy with appbrain
				break;

			default:
				throw new IllegalArgumentException("Unhandled ad network " + this.network);
		}
	}
}

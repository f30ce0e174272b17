// Stands in for Google Analytics' GoogleAnalytics (v3): hands out the logger and trackers; no network.
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {
	private static GoogleAnalytics instance = null;

	private final Logger logger = new Logger();

	public static synchronized GoogleAnalytics getInstance(final Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Logger getLogger() {
		return this.logger;
	}

	/**
	 * Each call makes a new Tracker, while v3 returns the same one for the same ID.
	 */
	public Tracker getTracker(final String trackingId) {
		return new Tracker(trackingId);
	}
}

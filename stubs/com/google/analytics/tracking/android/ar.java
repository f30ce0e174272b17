// Stands in for Google Analytics' GoogleAnalytics (v3): hands out the logger and trackers; no network.
package com.google.analytics.tracking.android;

import android.content.Context;

public class ar {
	private static ar instance = null;

	private final Logger logger = new Logger();

	/** getInstance(context) */
	public static synchronized ar a(final Context context) {
		if (instance == null) {
			instance = new ar();
		}
		return instance;
	}

	/** getLogger() */
	public Logger h() {
		return this.logger;
	}

	/** getTracker(trackingId) */
	public bl a(final String trackingId) {
		return new bl(trackingId);
	}

	/** Stands in for Google Analytics' Logger. */
	public static class Logger {
		/** setLogLevel(level) */
		public void a(final ay level) {
		}
	}
}

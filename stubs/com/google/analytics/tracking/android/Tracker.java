// Stands in for Google Analytics' Tracker (v3): logs each hit and keeps it in SENT; no network.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tracker {
	/** Every hit sent by any tracker, oldest first; tests read and clear it. */
	public static final List<Map<String, String>> SENT = new CopyOnWriteArrayList<Map<String, String>>();

	private final String trackingId;

	Tracker(final String trackingId) {
		this.trackingId = trackingId;
	}

	public void send(final Map<String, String> fields) {
		Log.d("GoogleAnalytics", this.trackingId + " " + fields);
		SENT.add(fields);
	}
}

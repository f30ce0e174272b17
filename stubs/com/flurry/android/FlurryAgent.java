// Stands in for Flurry's FlurryAgent: logs each event and keeps it in EVENTS; no network.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	/** Every logged event as "name {params}", oldest first; tests read and clear it. */
	public static final List<String> EVENTS = new CopyOnWriteArrayList<String>();

	/** setter of an agent option; the stand-in has none */
	public static void b(final boolean on) {
	}

	/** setter of an agent option; the stand-in has none */
	public static void e(final boolean on) {
	}

	/** setter of an agent option; the stand-in has none */
	public static void d(final boolean on) {
	}

	/**
	 * The apiKey is ignored, while real Flurry opens its session under that key.
	 */
	public static void onStartSession(final Context context, final String apiKey) {
		Log.d(TAG, "start session");
	}

	public static void onEndSession(final Context context) {
		Log.d(TAG, "end session");
	}

	public static void logEvent(final String name, final Map<String, String> params) {
		final String event = name + " " + params;
		Log.d(TAG, event);
		EVENTS.add(event);
	}
}

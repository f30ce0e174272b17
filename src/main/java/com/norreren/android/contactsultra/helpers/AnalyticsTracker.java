/*
 * Sends each tracked event to both Google Analytics and Flurry. startTracking must run before
 * trackEvent, because it creates the Google tracker that trackEvent asserts is set. It also opens
 * the Flurry session that stopTracking ends.
 */
package com.norreren.android.contactsultra.helpers;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger.LogLevel;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.norreren.android.contactsultra.ContactsUltraApplication;
import com.norreren.android.contactsultra.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Google Analytics and Flurry event tracker.
 */
public class AnalyticsTracker {
	private Tracker tracker = null;

	private final ContactsUltraApplication app;

	public AnalyticsTracker(final Context context) {
		assert context != null;
		this.app = (ContactsUltraApplication) context.getApplicationContext();
		assert this.app != null;
	}

	public void startTracking() {
		// Verbose logging is set on the GoogleAnalytics instance before the tracker is fetched
		// from it.
		GoogleAnalytics.getInstance(this.app).getLogger().setLogLevel(LogLevel.VERBOSE);
		this.tracker = GoogleAnalytics.getInstance(this.app).getTracker(
				this.app.getResources().getString(R.string.ga_trackingId));
		assert this.tracker != null;

		FlurryAgent.b(true);
		FlurryAgent.e(false);
		FlurryAgent.d(true);
		FlurryAgent.onStartSession(this.app,
				this.app.getResources().getString(R.string.flurry));
	}

	public void stopTracking() {
		FlurryAgent.onEndSession(this.app);
	}

	/**
	 * Tracks an event for Google analytics and Flurry.
	 * 
	 * @param category
	 *            main Google categories, see {@link EventCategory}
	 * @param subType
	 *            main Google action, see {@link UiEvent} and others
	 * @param description
	 *            label
	 * @param value
	 *            optional event value
	 */
	public void trackEvent(final EventCategory category, final TrackingEvent subType,
			final String description, final Long value) {
		assert description != null;
		assert this.tracker != null;

		// Category becomes the event category, subType the action and description the label; value
		// may be null.
		this.tracker.send(MapBuilder.createEvent(category.toString(), subType.toString(), description, value)
				.build());

		// Flurry
		final Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("Type", category.toString());
		paramsMap.put("SubType", subType.toString());
		// Value is added only when present; for example, 1L is sent as "1".
		if (value != null) {
			paramsMap.put("Value", value.toString());
		}

		// Flurry receives the description as the event name, with Type and SubType as parameters.
		FlurryAgent.logEvent(description, paramsMap);
	}

}

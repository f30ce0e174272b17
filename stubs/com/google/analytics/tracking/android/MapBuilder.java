// Stands in for Google Analytics' MapBuilder (v3): builds an event's field map.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
	private final Map<String, String> fields = new HashMap<String, String>();

	public static MapBuilder createEvent(final String category, final String action, final String label, final Long value) {
		final MapBuilder builder = new MapBuilder();
		// Plain keys here; the real builder uses Fields keys and sets the event hit type.
		builder.fields.put("category", category);
		builder.fields.put("action", action);
		builder.fields.put("label", label);
		if (value != null) {
			builder.fields.put("value", value.toString());
		}
		return builder;
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(this.fields);
	}
}

// Stands in for Google Analytics' MapBuilder (v3): builds an event's field map.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class az {
	private final Map<String, String> fields = new HashMap<String, String>();

	/** createEvent(category, action, label, value) */
	public static az a(final String category, final String action, final String label, final Long value) {
		final az builder = new az();
		builder.fields.put("category", category);
		builder.fields.put("action", action);
		builder.fields.put("label", label);
		if (value != null) {
			builder.fields.put("value", value.toString());
		}
		return builder;
	}

	/** build() */
	public Map<String, String> a() {
		return new HashMap<String, String>(this.fields);
	}
}

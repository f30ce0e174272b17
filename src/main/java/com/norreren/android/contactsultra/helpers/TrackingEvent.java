package com.norreren.android.contactsultra.helpers;

/**
 * An event which can be tracked with {@link AnalyticsTracker}.
 * 
 */
public interface TrackingEvent {
	// nothing to implement
}

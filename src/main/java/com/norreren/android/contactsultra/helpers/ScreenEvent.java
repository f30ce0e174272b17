package com.norreren.android.contactsultra.helpers;

/**
 * Constant names are sent as analytics actions, so renaming one changes the reported data.
 */
public enum ScreenEvent implements TrackingEvent {
	ENTER, EXIT, // for timing
	DISPLAY, // on screen shown event
	VALUE // set an option value
}

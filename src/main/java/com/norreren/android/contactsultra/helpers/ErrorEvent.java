package com.norreren.android.contactsultra.helpers;

/**
 * Constant names are sent as analytics actions, so renaming one changes the reported data.
 */
public enum ErrorEvent implements TrackingEvent {

	EXCEPTION, // recovered (caught) exception
	ASSERTION
}

package com.norreren.android.contactsultra.helpers;

/**
 * Constant names are sent as the analytics category and as the Flurry Type.
 */
public enum EventCategory {
	/** system state */
	STATE,

	/** error, such as "exception" */
	ERROR,

	/** user interface */
	UI,

	/** logical action, such as "delete" */
	ACTION
}

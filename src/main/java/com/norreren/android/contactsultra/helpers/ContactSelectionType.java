package com.norreren.android.contactsultra.helpers;

/**
 * Selection mode telling what kind of contacts to load.
 */
public enum ContactSelectionType {

	/**
	 * Reordering these constants changes their ordinal values.
	 */
	Single,

	Other,

	All,

}

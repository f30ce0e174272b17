/*
 * Holds the name of the contacts table and its column names as constants. The constructor is
 * private, so the class is used only through its static members.
 */
package com.norreren.android.contactsultra.helpers;

final class ContactsColumns {
	private ContactsColumns(final ContactDatabaseHelper helper) {
		this.db = helper;
	}

	/**
	 * The primary key column is "_id", the name that Android's CursorAdapter requires.
	 */
	public static final String TABLE = "contacts";

	// columns
	public static final String ID = "_id";
	public static final String SELECTION_TYPE = "selectionType";

	public static final String ACCOUNT_NAME = "accountName";

	public static final String CONTACT_ID = "contactId";

	public static final String DISPLAY_NAME = "displayName";
	public static final String GIVEN_NAME = "givenName";
	public static final String FAMILY_NAME = "familyName";

	public static final String LOOKUP_URI = "lookupUri";
	public static final String PHOTO_URI = "photoUri";

	public static final String COUNT_FROM = "countFrom";
	public static final String COUNT_TO = "countTo";

	public static final String ADDRESSES = "addresses";
	public static final String GEO_ADDRESSES = "geoAddresses";
	public static final String PHONES = "phones";
	public static final String BIRTHDAY = "birthday";

	public static final String LAST_MESSAGE_ID = "lastMessageId";
	public static final String FIRST_MESSAGE_ID = "firstMessageId";

	/**
	 * Set only by the private constructor from the helper passed in.
	 */
	final ContactDatabaseHelper db;
}

/*
 * Holds the name of the uid_info table and its column names as constants, used only statically
 * because the constructor is private.
 */
package com.norreren.android.contactsultra.helpers;

final class UidInfoColumns {
	private UidInfoColumns(final ContactDatabaseHelper helper) {
		this.db = helper;
	}

	public static final String TABLE = "uid_info";

	// columns
	public static final String ID = "_id";
	public static final String ACCOUNT = "account";
	public static final String FOLDER = "folder";
	public static final String UID = "uid";

	final ContactDatabaseHelper db;
}

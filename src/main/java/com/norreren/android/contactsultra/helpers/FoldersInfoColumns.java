/*
 * Holds the name of the folders_info table, its column names and its uid marker values, used only
 * through static members.
 */
package com.norreren.android.contactsultra.helpers;

final class FoldersInfoColumns {
	private FoldersInfoColumns(final ContactDatabaseHelper helper) {
		this.db = helper;
	}

	public static final String TABLE = "folders_info";

	// columns

	public static final String ID = "_id";
	public static final String ACCOUNT = "account";
	public static final String FOLDER = "folder";
	public static final String UID_VALIDITY = "uid_validity";
	public static final String UID_PREVIOUS = "uid_previous";

	/**
	 * NO_UID marks that no uid exists, and uids start at FIRST_UID.
	 */
	public static final long NO_UID = -1;
	public static final long FIRST_UID = 1;

	final ContactDatabaseHelper db;
}

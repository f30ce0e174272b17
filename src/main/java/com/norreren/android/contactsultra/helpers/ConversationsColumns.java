/*
 * Holds the name of the conversations table and its column names as constants, used only
 * statically because the constructor is private.
 */
package com.norreren.android.contactsultra.helpers;

final class ConversationsColumns {
	private ConversationsColumns(final ContactDatabaseHelper helper) {
		this.db = helper;
	}

	public static final String TABLE = "conversations";

	// columns
	public static final String ID = "_id";

	public static final String DATE = "date";
	public static final String ACCOUNT = "account";
	public static final String TYPE = "type";
	public static final String ADDRESS = "address";
	public static final String RAW_TYPE = "rawtype";
	public static final String SENT = "sent";
	public static final String CONTENT = "content";
	public static final String DURATION = "duration";

	final ContactDatabaseHelper db;
}

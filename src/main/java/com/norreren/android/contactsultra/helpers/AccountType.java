package com.norreren.android.contactsultra.helpers;

public enum AccountType {
	/**
	 * DeviceAccount uses DEVICE and GmailAccount uses GMAIL.
	 */
	DEVICE,

	/** Google GMAIL account */
	GMAIL,

	LINKEDIN,

}

/*
 * Result codes of a sync run; getCode returns 0 for success, 500 for unknown failures.
 */
package com.norreren.android.contactsultra.sync;

public enum SyncError {
	NO_ERROR(0),
	TOKEN_NULL(1),
	TOKEN_OP_CANCELED(2),
	TOKEN_AUTH_EXCEPTION(3),
	TOKEN_IO_EXCEPTION(4),
	SYNC_CANCELED(5),
	NO_NETWORK(6),
	AUTH_EXCEPTION(7),
	MESSAGING_EXCEPTION(8),
	STORE_CLOSED(9),
	FOLDER_CLOSED(10),
	SOCKET_TIMEOUT(11),
	CONNECTION_EXCEPTION(12),
	UNKNOWN(500);

	private final int code;

	SyncError(final int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}

/*
 * Mutable progress record whose current, total and info fields SyncTask broadcasts.
 */
package com.norreren.android.contactsultra.sync;

public final class SyncProgress {
	int current;
	int total;
	String info;

	protected SyncProgress() {
		super();
	}
}

package com.norreren.android.contactsultra.sync;

/**
 * Called at most once per startSync, when the run ends or is skipped.
 */
public interface SyncCallback {
	void onFinished();
}

package com.norreren.android.contactsultra.services;

/**
 * <p>
 * Listener for progress notification during the first launch of the app.
 * </p>
 * 
 */
public interface FirstLaunchListener {
	/**
	 * message names the account being loaded. number and count come from values[0] and values[1]
	 * of the progress update.
	 */
	public void onProgress(String message, int number, int count);
	public void onFinished();
}

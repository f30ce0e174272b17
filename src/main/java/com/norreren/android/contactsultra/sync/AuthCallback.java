/*
 * Callback passed through authenticate to a subclass's onAuthenticate.
 */
package com.norreren.android.contactsultra.sync;

public interface AuthCallback {
	void onAuthenticated();
}

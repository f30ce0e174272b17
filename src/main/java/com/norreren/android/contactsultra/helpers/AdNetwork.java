/*
 * The ad networks that AdManager chooses from uniformly at random.
 */
package com.norreren.android.contactsultra.helpers;

enum AdNetwork {
	ADMOB, APPBRAIN
}

/*
 * Keeps each account's sync state in the default SharedPreferences. Every key is a fixed prefix
 * plus the account id string, so several accounts share one preference file without clashing.
 * Subclasses supply isRemote and use getPrefs and getDb for their own per-account data. Equality
 * and hashing depend only on the AccountId and the concrete class. Setters use apply, so a read on
 * the same SharedPreferences right after a set already sees the new value.
 */
package com.norreren.android.contactsultra.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norreren.android.contactsultra.ContactsUltraApplication;
import com.norreren.android.contactsultra.helpers.AccountsHelper.AccountId;
import com.norreren.android.contactsultra.sync.SyncError;

/**
 * Parent of all accounts. It saves account specific information, such as
 * last sync time and errors.
 */
public abstract class AbstractAccount {

	private final AccountId accountId;

	private final ContactsUltraApplication app;

	private final SharedPreferences prefs;
	private final ContactDatabaseHelper db;

	public abstract boolean isRemote();

	/**
	 * The context is used to get access to preferences
	 */
	public AbstractAccount(final Context context, final AccountId accountId) {
		assert accountId != null;
		this.accountId = accountId;

		assert context != null;
		// The application object must be a ContactsUltraApplication, otherwise this cast throws
		// ClassCastException.
		this.app = (ContactsUltraApplication) context.getApplicationContext();
		assert this.app != null;

		this.prefs = PreferenceManager.getDefaultSharedPreferences(this.app);
		assert this.prefs != null;

		this.db = ContactDatabaseHelper.getInstance(this.app);
		assert this.db != null;
	}

	/**
	 * @return the accountId
	 */
	public final AccountId getAccountId() {
		return this.accountId;
	}

	protected final SharedPreferences getPrefs() {
		return this.prefs;
	}

	protected final ContactDatabaseHelper getDb() {
		return this.db;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		// Comparing getClass rather than using instanceof keeps a DeviceAccount and a GmailAccount
		// with equal ids unequal.
		if (o == null || o.getClass() != getClass()) {
			return false;
		}
		final AbstractAccount that = (AbstractAccount) o;

		return getAccountId().equals(that.getAccountId());
	}

	@Override
	public int hashCode() {
		return getAccountId().hashCode();
	}

	// region [Preferences]
	// --------------------------------
	public final boolean isSyncEnabled() {
		// Defaults to true, so an account with no stored flag counts as enabled; for id "Device"
		// the key read is "PREF_ACC_DO_SYNC_PREFIX_Device".
		return getPrefs().getBoolean(
				"PREF_ACC_DO_SYNC_PREFIX_" + getAccountId().id, true);
	}

	public final void setSyncEnabled(final boolean isOn) {
		this.prefs
				.edit()
				.putBoolean("PREF_ACC_DO_SYNC_PREFIX_" + getAccountId().id,
						isOn).apply();
	}

	/**
	 * This prefix has no trailing underscore, and setQueued must build exactly the same key; an
	 * account with no stored value reads as queued.
	 */
	public final boolean isQueued() {
		return getPrefs().getBoolean(
				"PREF_ACC_QUEUED_PREFIX" + getAccountId().id, true);
	}

	public final void setQueued(final boolean isQueued) {
		this.prefs.edit()
				.putBoolean("PREF_ACC_QUEUED_PREFIX" + getAccountId().id, isQueued)
				.apply();
	}

	public final boolean isSyncing() {
		// Defaults to false, so an account that was never marked reads as not syncing.
		return this.prefs.getBoolean(
				"PREF_ACC_IS_SYNCING_PREFIX" + getAccountId().id, false);
	}

	public final void setSyncing(final boolean isSyncing) {
		this.prefs
				.edit()
				.putBoolean("PREF_ACC_IS_SYNCING_PREFIX" + getAccountId().id,
						isSyncing).apply();
	}

	// authentication
	public final String getToken() {
		// Returns null when no token was stored, and hasToken depends on that null.
		return getPrefs().getString(
				"PREF_ACC_TOKEN_PREFIX_" + getAccountId().id, null);
	}

	public final void setToken(final String token) {
		// Putting a null string removes the key, so setToken(null) makes hasToken return false.
		getPrefs()
				.edit()
				.putString("PREF_ACC_TOKEN_PREFIX_" + getAccountId().id, token)
				.apply();
	}

	public final boolean hasToken() {
		final String token = getToken();
		return token != null;
	}

	public final long getLastSyncTime() {
		// 0 means no successful sync has been recorded.
		return getPrefs().getLong(
				"PREF_ACC_LAST_SYNC_TIME_PREFIX_" + getAccountId().id, 0);
	}

	public final void setLastSyncTime(final long time) {
		getPrefs()
				.edit()
				.putLong(
						"PREF_ACC_LAST_SYNC_TIME_PREFIX_" + getAccountId().id,
						time).apply();
	}

	public final long getLastErrSyncTime() {
		return getPrefs().getLong(
				"PREF_ACC_LAST_ERR_SYNC_TIME_PREFIX" + getAccountId().id, 0);
	}

	public final void setLastErrSyncTime(final long syncTime) {
		getPrefs()
				.edit()
				.putLong(
						"PREF_ACC_LAST_ERR_SYNC_TIME_PREFIX"
								+ getAccountId().id, syncTime).apply();
	}

	public final int getErrorCode() {
		// With nothing stored, this returns the code of SyncError.NO_ERROR.
		return getPrefs().getInt(
				"PREF_ACC_ERROR_CODE_PREFIX" + getAccountId().id,
				SyncError.NO_ERROR.getCode());
	}

	public final void setErrorCode(final SyncError error) {
		// Only the int code is stored, so error must not be null.
		getPrefs()
				.edit()
				.putInt("PREF_ACC_ERROR_CODE_PREFIX" + getAccountId().id,
						error.getCode()).apply();
	}

	// endregion
}

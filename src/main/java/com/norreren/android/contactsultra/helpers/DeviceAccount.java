/*
 * The local device account, never remote, with the fixed id "Device". It adds phone and SMS
 * processing times stored under keys such as "PREF_ACC_LAST_PROC_TM_PREFIX_Device_phone" and
 * "..._sms".
 */
package com.norreren.android.contactsultra.helpers;

import android.content.Context;

import com.norreren.android.contactsultra.helpers.AccountsHelper.AccountId;

public final class DeviceAccount extends AbstractAccount {
	@Override
	public boolean isRemote() {
		return false;
	}

	public DeviceAccount(final Context context) {
		super(context, new AccountId(AccountType.DEVICE, "Device"));
	}

	private final static String PREF_ACC_LAST_PROC_TM_PREFIX = "PREF_ACC_LAST_PROC_TM_PREFIX_";

	public final long getLastPhoneProcTime() {
		// 0 means no phone processing time has been stored.
		return getPrefs().getLong(
			PREF_ACC_LAST_PROC_TM_PREFIX + getAccountId().id + "_phone", 0);
	}

	public final void setLastPhoneProcTime(final long procTime) {
		getPrefs()
			.edit()
			.putLong(PREF_ACC_LAST_PROC_TM_PREFIX + getAccountId().id + "_phone",
				procTime).apply();
	}

	public final long getLastSmsProcTime() {
		return getPrefs().getLong(
			PREF_ACC_LAST_PROC_TM_PREFIX + getAccountId().id + "_sms", 0);
	}

	public final void setLastSmsProcTime(final long procTime) {
		getPrefs()
			.edit()
			.putLong(PREF_ACC_LAST_PROC_TM_PREFIX + getAccountId().id + "_sms", procTime)
			.apply();
	}
}

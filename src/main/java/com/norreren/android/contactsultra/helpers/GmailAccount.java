package com.norreren.android.contactsultra.helpers;

import android.accounts.Account;
import android.content.Context;

import com.norreren.android.contactsultra.helpers.AccountsHelper.AccountId;

import java.util.zip.CRC32;

/**
 * Gmail account, wrapping an {@link Account} instance.
 */
public final class GmailAccount extends AbstractAccount {

	@Override
	public boolean isRemote() {
		return true;
	}

	private final Account account;

	/**
	 * Returns 0 for null or empty input. The bytes come from the platform default charset, and
	 * CRC32 values lie in 0..4294967295.
	 */
	private static long computeCrc(final String crcBase) {
		if (crcBase == null || crcBase.isEmpty()) {
			return 0;
		}

		final CRC32 crc32 = new CRC32();
		crc32.update(crcBase.getBytes());
		final long value = crc32.getValue();
		return value;
	}

	/**
	 * Generates ids for gmail accounts;
	 * 
	 * @param name
	 *            name of the imap account
	 * @param email
	 *            email address
	 * 
	 * @return account id: name hash code and CRC32 of the email, joined by "_"
	 */
	public static final String makeId(final String name, final String email) {
		// With assertions off, a null name throws NullPointerException at hashCode, while a null
		// email yields 0.
		assert name != null;
		assert email != null;

		final StringBuilder accountId = new StringBuilder();
		// String.hashCode may be negative, so an id can begin with "-". For example, name "a"
		// gives the prefix "97_".
		accountId.append(name.hashCode());
		accountId.append("_");
		final long emailHash = computeCrc(email);
		accountId.append(emailHash);
		return accountId.toString();
	}

	public GmailAccount(final Context context, final Account account) {
		super(context, new AccountId(AccountType.GMAIL, AccountsHelper
			.getAccountId(account)));

		this.account = account;
	}

	public final Account getAccount() {
		return this.account;
	}

	/**
	 * Only returns the database lookup result; the uid is stored by storeLong.
	 */
	public final boolean addLongIfAbsent(final String folderName, final long uid) {
		return getDb().hasUid(getAccountId().id, folderName, uid);
	}

	public final void storeLong(final String folderName, final long uid) {
		getDb().addUid(getAccountId().id, folderName, uid);
	}

	public final void deleteKey(final String folderName) {
		getDb().removeUid(getAccountId().id, folderName);
	}

	/**
	 * @return uid validity
	 */
	public final long loadLong(final String folderName) {
		return getDb().getUidValidity(getAccountId().id, folderName);
	}

	public final void saveLong(final String folderName, final long uidValidity) {
		getDb().setUidValidity(getAccountId().id, folderName, uidValidity);
	}

	public final long fetchLong(final String folderName) {
		return getDb().getPreviousUid(getAccountId().id, folderName);
	}

	public final void persistLong(final String folderName, final long previousUid) {
		getDb().setPreviousUid(getAccountId().id, folderName, previousUid);
	}

}

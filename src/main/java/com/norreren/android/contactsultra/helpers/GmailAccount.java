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
		return crc32.getValue();
	}

	/**
	 * Generates the key that a folder's uids are stored under;
	 * 
	 * @param folderName
	 *            full name of the imap folder
	 * @param folderLabel
	 *            short name of the imap folder
	 * 
	 * @return folder key: folder name hash code and CRC32 of the label, joined by "_"
	 */
	public static final String makeFolderKey(final String folderName, final String folderLabel) {
		// With assertions off, a null folderName throws NullPointerException at hashCode, while a
		// null folderLabel yields 0.
		assert folderName != null;
		assert folderLabel != null;

		final StringBuilder key = new StringBuilder();
		// String.hashCode may be negative, so a key can begin with "-". For example, folder name
		// "a" gives the prefix "97_".
		key.append(folderName.hashCode());
		key.append("_");
		key.append(computeCrc(folderLabel));
		return key.toString();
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
	 * Only returns the database lookup result; the uid is stored by addUid.
	 */
	public final boolean hasUid(final String folderName, final long uid) {
		return getDb().hasUid(getAccountId().id, folderName, uid);
	}

	public final void addUid(final String folderName, final long uid) {
		getDb().addUid(getAccountId().id, folderName, uid);
	}

	public final void removeUid(final String folderName) {
		getDb().removeUid(getAccountId().id, folderName);
	}

	/**
	 * @return uid validity
	 */
	public final long getUidValidity(final String folderName) {
		return getDb().getUidValidity(getAccountId().id, folderName);
	}

	public final void setUidValidity(final String folderName, final long uidValidity) {
		getDb().setUidValidity(getAccountId().id, folderName, uidValidity);
	}

	public final long getPreviousUid(final String folderName) {
		return getDb().getPreviousUid(getAccountId().id, folderName);
	}

	public final void setPreviousUid(final String folderName, final long previousUid) {
		getDb().setPreviousUid(getAccountId().id, folderName, previousUid);
	}

}

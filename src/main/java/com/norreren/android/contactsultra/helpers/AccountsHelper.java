/*
 * A process-wide singleton wraps AccountManager. getAccounts lists the accounts of the configured
 * Google type, and the other instance methods derive names, the owner's address set and the sync
 * account list from that or from all accounts. The static helpers fix how addresses and accounts
 * become keys. AccountId gives each sync account a parcelable key whose equality rests on one
 * joined string.
 */
package com.norreren.android.contactsultra.helpers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.norreren.android.contactsultra.PrefKeys;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The device's accounts as the app sees them: the Google accounts, the owner's own addresses and
 * the sync accounts shown in the settings.
 */
public final class AccountsHelper {

	/**
	 * Identifies a sync account. The id joins type and name, so a device and a Gmail account never
	 * share preference or database keys.
	 */
	public static final class AccountId implements Parcelable {
		public final AccountType type;
		public final String id;
		public final String name;

		public AccountId(final AccountType type, final String name) {
			this.type = type;
			this.name = name;
			// For a type constant T and name n, the id is "T_n".
			this.id = type.name() + "_" + name;
		}

		@Override
		public boolean equals(final Object o) {
			if (this == o) {
				return true;
			}
			if (!(o instanceof AccountId)) {
				return false;
			}
			// Only the joined id is compared, which matches hashCode, so type and name count only
			// through it.
			return this.id.equals(((AccountId) o).id);
		}

		@Override
		public int hashCode() {
			return this.id.hashCode();
		}

		@Override
		public String toString() {
			return this.id;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(final Parcel dest, final int flags) {
			// The id is not written; the constructor rebuilds it on read. CREATOR must therefore
			// read type then name, in this same order.
			dest.writeString(this.type.name());
			dest.writeString(this.name);
		}

		public static final Parcelable.Creator<AccountId> CREATOR = new Parcelable.Creator<AccountId>() {
			@Override
			public AccountId createFromParcel(final Parcel source) {
				// valueOf throws IllegalArgumentException if the parcel holds a type name the enum
				// lacks.
				final AccountType type = AccountType.valueOf(source.readString());
				return new AccountId(type, source.readString());
			}

			@Override
			public AccountId[] newArray(final int size) {
				return new AccountId[size];
			}
		};
	}

	/**
	 * Created lazily on first use; getInstance's lock makes sure only one instance is ever built.
	 */
	private static AccountsHelper instance = null;

	/**
	 * Keeps only the application context, so the singleton holds no activity or service.
	 */
	public static synchronized AccountsHelper getInstance(final Context context) {
		if (instance == null) {
			instance = new AccountsHelper(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Trimmed and lower case in a locale-independent way; contacts and messages use this one
	 * method, so their addresses match.
	 */
	public static String normalizeEmail(final String email) {
		return email.trim().toLowerCase(Locale.ROOT);
	}

	/**
	 * What RawContacts.ACCOUNT_NAME holds for the account.
	 */
	public static String getAccountName(final Account account) {
		return account.name;
	}

	/**
	 * The name a GmailAccount's AccountId is built from: the account's address.
	 */
	public static String getAccountId(final Account account) {
		return account.name;
	}

	private final Context context;

	private AccountsHelper(final Context context) {
		this.context = context;
	}

	public Account[] getAccounts() {
		// Returns an empty array when the device has no account of that type.
		return AccountManager.get(this.context).getAccountsByType(PrefKeys.googleAccountType);
	}

	/**
	 * In the order of getAccounts().
	 */
	public List<String> getAccountNames() {
		// A new list on each call, built from a fresh account query.
		final List<String> names = new ArrayList<String>();
		for (final Account account : getAccounts()) {
			names.add(getAccountName(account));
		}
		return names;
	}

	/**
	 * The normalised names of all accounts on the device.
	 */
	public Set<String> getOwnerAccounts() {
		final Set<String> owners = new HashSet<String>();
		// Accounts of every type are read here, not just Google ones, so any provider's account
		// names count as the owner's.
		for (final Account account : AccountManager.get(this.context).getAccounts()) {
			owners.add(normalizeEmail(account.name));
		}
		return owners;
	}

	public GmailAccount getSyncAccount(final Account account) {
		// Builds a new GmailAccount on each call; nothing is cached.
		return new GmailAccount(this.context, account);
	}

	/**
	 * The device account first, then one GmailAccount per Google account.
	 */
	public List<AbstractAccount> getSyncAccounts() {
		final List<AbstractAccount> accounts = new ArrayList<AbstractAccount>();
		// The device account is always added, so the list is never empty, even on a device without
		// Google accounts.
		accounts.add(new DeviceAccount(this.context));
		for (final Account account : getAccounts()) {
			accounts.add(getSyncAccount(account));
		}
		return accounts;
	}
}

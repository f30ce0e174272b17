/*
 * A test ContentProvider that serves the contacts, call_log and sms authorities from one static
 * SQLite database. install resets the app's static singletons, builds the database from the
 * device.sql resource and turns its minute offsets into timestamps. It then registers this class
 * under each authority and adds the listed accounts to the AccountManager, while add inserts
 * further rows the same way. Every provider call maps its URI to a table through table(), and
 * install must run before any of them because db is only set there.
 */
package com.norreren.android.contactsultra;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.norreren.android.billing.util.BillingHelper;
import com.norreren.android.contactsultra.services.FirstLaunchService;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-ins of the device's own data for the tests and the start: the contacts, call log and SMS
 * providers are one in-memory SQLite database filled from device.sql, and its accounts go to the
 * host's AccountManager.
 */
public final class DeviceData extends ContentProvider {
	/**
	 * Shared by every registered provider instance and by tests that write to it directly; each
	 * install replaces it.
	 */
	static SQLiteDatabase db;

	/**
	 * Registers the providers and the accounts of device.sql; dates there are minutes before now.
	 * The app's process-wide singletons are dropped first, since the host keeps statics from test to
	 * test while each test gets a new application.
	 */
	public static void install(Context context) {
		// Each entry is a class path under the app package plus a static field name, split at the
		// last dot: "helpers.AccountsHelper.instance" sets AccountsHelper.instance to null.
		for (String singleton : new String[] { "helpers.ContactDatabaseHelper.instance", "helpers.AccountsHelper.instance",
				"sync.ContactStore.instance", "helpers.DemoDataGenerator.instance", "contactlist.AdFragment.adView" })
			ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(DeviceData.class.getClassLoader(),
					"com.norreren.android.contactsultra." + singleton.substring(0, singleton.lastIndexOf('.'))),
					singleton.substring(singleton.lastIndexOf('.') + 1), null);
		// Resets the started flag, so the first-launch work can run again for this test's
		// application.
		ReflectionHelpers.setStaticField(FirstLaunchService.class, "started", false);
		BillingHelper.resetForTest();
		// create(null) gives an in-memory database, so nothing survives into the next install.
		db = SQLiteDatabase.create(null);
		try (InputStream in = DeviceData.class.getResourceAsStream("/device.sql")) {
			// Comments are stripped line by line before the split, so device.sql must keep
			// semicolons and "--" out of its string literals.
			String sql = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)--.*$", "");
			for (String statement : sql.split(";")) {
				// Skips the blank chunk after the last semicolon and any empty statements.
				if (!statement.trim().isEmpty())
					db.execSQL(statement);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		Object[] now = { System.currentTimeMillis() };
		// A stored 5 becomes now minus 300000 ms, five minutes ago.
		db.execSQL("UPDATE calls SET date = ? - date * 60000", now);
		db.execSQL("UPDATE sms SET date = ? - date * 60000", now);
		for (String authority : new String[] { "com.android.contacts", "call_log", "sms" })
			Robolectric.setupContentProvider(DeviceData.class, authority);
		try (Cursor accounts = db.rawQuery("SELECT name, type FROM accounts", null)) {
			while (accounts.moveToNext())
				shadowOf(AccountManager.get(context)).addAccount(new Account(accounts.getString(0), accounts.getString(1)));
		}
	}

	/** Adds a row to a table, a date given in minutes before now. */
	public static void add(String table, ContentValues values) {
		// A date of 3, for example, is stored as now minus 180000 ms; the caller's values object
		// is changed in place.
		if (values.containsKey("date"))
			values.put("date", System.currentTimeMillis() - values.getAsLong("date") * 60000);
		db.insert(table, null, values);
	}

	static String table(Uri uri) {
		String path = uri.getPath() == null ? "" : uri.getPath();
		if (path.startsWith("/data/"))
			return uri.getLastPathSegment();
		return path.length() > 1 ? uri.getPathSegments().get(0) : uri.getAuthority();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Lookup URIs ignore the passed selection and match the key in the third path segment:
		// /contacts/lookup/lk4/1 queries contacts where lookup is "lk4".
		if (uri.getPath() != null && uri.getPath().startsWith("/contacts/lookup/"))
			return db.query("contacts", projection, "lookup=?", new String[] { uri.getPathSegments().get(2) }, null, null, null);
		return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Appends the new row id to the URI; SQLiteDatabase.insert returns -1 on failure, and that
		// would be appended too.
		return Uri.withAppendedPath(uri, Long.toString(db.insert(table(uri), null, values)));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table(uri), selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table(uri), values, selection, selectionArgs);
	}
}

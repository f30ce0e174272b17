/*
 * Imports the device call log and the SMS store as messages for the device account. Each section
 * reads rows newest first and stops at the first row whose date is not newer than a stored
 * watermark. Each newer row is saved through the database helper and, if saved, passed to
 * ContactStore. The newest row's date then becomes that section's new watermark. Any exception is
 * logged and turned into UNKNOWN. Authentication and logout use the base class defaults.
 */
package com.norreren.android.contactsultra.sync;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.util.Log;

import com.norreren.android.contactsultra.helpers.ContactDatabaseHelper;
import com.norreren.android.contactsultra.helpers.DeviceAccount;
import com.norreren.android.contactsultra.helpers.EventCategory;
import com.norreren.android.contactsultra.helpers.ScreenEvent;
import com.norreren.android.contactsultra.model.message.PhoneMessage;
import com.norreren.android.contactsultra.model.message.ShortMessage;

import java.util.Date;

public class DeviceSynchronizer extends AccountSynchronizer {

	private static final String LOG_TAG = "DeviceSynchronizer";

	static final boolean assertionsOff;
	static {
		assertionsOff = DeviceSynchronizer.class.desiredAssertionStatus() == false;
	}

	private final DeviceAccount preferences;
	private final String accountName;

	public DeviceSynchronizer(final Context context) {
		super(context, new DeviceAccount(context));

		// The cast holds because the constructor passes a new DeviceAccount to super.
		this.preferences = (DeviceAccount)getStore();
		assert (preferences != null);

		this.accountName = this.preferences.getAccountId().name;
		if (!((DeviceSynchronizer.assertionsOff) || (this.accountName != null))) {
			throw new AssertionError();
		}
	}

	@Override
	protected SyncError executeSync() {
		Log.d(LOG_TAG, "[" + this.accountName + "] executeSync()");

		SyncError result = SyncError.NO_ERROR;

		try {

			// === Calls ===

			Date lastPhoneDate = null;

			final ContactDatabaseHelper dbHelper = ContactDatabaseHelper.getInstance(this.app);

			Exception pendingCallLogException = null;

			Cursor cursor = null;
			try {
				// Watermark in epoch milliseconds: only calls strictly newer than this are
				// imported.
				final long lastPhoneProcTime = this.preferences.getLastPhoneProcTime();
				final String[] phoneFields = new String[] { CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.TYPE };

				final ContentResolver contentResolver = this.app.getContentResolver();
				// CallLog's default sort order is date descending, which is what allows the loop
				// to stop at the first old row.
				cursor = contentResolver.query(Uri.parse("content://call_log/calls"), phoneFields, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);

				while (cursor.moveToNext()) {

					final Date actualDate = new Date(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE)));

					// Example: with a watermark of 1000 and rows dated 1500, 1200 and 1000, the
					// first two are imported, the loop stops at 1000, and the watermark becomes
					// 1500.
					if (actualDate.getTime() <= lastPhoneProcTime) {

						Log.e(LOG_TAG, "[" + this.accountName + "] Stopping on processed time (phone)");
						this.app.getTracker().trackEvent(EventCategory.STATE, ScreenEvent.VALUE, "PROCESSED_TIME_PHONE", null);

						break;
					}

					final String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
					final int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
					final int duration = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.DURATION));

					// Store message
					final PhoneMessage phoneMessage = new PhoneMessage(actualDate, this.accountName, number, type, duration);

					Log.v(LOG_TAG, "[" + this.accountName + "]" + phoneMessage);

					// Only messages the helper reports as saved reach the contact indexes.
					if (dbHelper.saveMessage(phoneMessage)) {
						ContactStore.getInstance(this.app).add(phoneMessage);
					} else {
						Log.v(LOG_TAG, "[" + this.accountName + "]" + phoneMessage + ": Not inserted!");
					}

					// The first row read is the newest, so only it sets the candidate watermark.
					if (lastPhoneDate == null) {
						lastPhoneDate = actualDate;
					}
				}
				// Reached only when the loop ends without an exception. If an exception occurs,
				// the watermark stays unchanged and the next run reads the same rows again.
				if ((lastPhoneDate != null) && (lastPhoneDate.getTime() > lastPhoneProcTime))
				{
					this.app.getTracker().trackEvent(EventCategory.STATE, ScreenEvent.VALUE, "REACHED_LAST_PHONE", null);
					this.preferences.setLastPhoneProcTime(lastPhoneDate.getTime());
				}
			}
			catch (final Exception ex) {
				// kept until the SMS have been processed as well
				pendingCallLogException = ex;
			} finally {
				// The cursor variable is reused for the SMS query, so it must be closed here.
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}

			// === SMS ===

			Date lastSmsDate = null;

			try {
				final long lastSmsProcTime = this.preferences.getLastSmsProcTime();

				final ContentResolver contentResolver = this.app.getContentResolver();
				// A null projection returns all columns. The SMS columns are read by their raw
				// names, and the rows are sorted newest first for the same early stop.
				cursor = contentResolver.query(Uri.parse("content://sms"), null, null, null, "date DESC");

				while (cursor.moveToNext()) {

					final Date actualDate = new Date(cursor.getLong(cursor.getColumnIndex("date")));

					if (actualDate.getTime() <= lastSmsProcTime) {

						Log.e(LOG_TAG, "[" + this.accountName + "] Stopping on processed time (sms)");
						this.app.getTracker().trackEvent(EventCategory.STATE, ScreenEvent.VALUE, "PROCESSED_TIME_SMS", null);

						break;
					}

					final String number = cursor.getString(cursor.getColumnIndex("address"));
					final int type = cursor.getInt(cursor.getColumnIndex("type"));
					final String body = cursor.getString(cursor.getColumnIndex("body"));

					// Store message
					final ShortMessage shortMessage = new ShortMessage(actualDate, this.accountName, number, type, body);

					Log.v(LOG_TAG, "[" + this.accountName + "]" + shortMessage);

					if (dbHelper.saveMessage(shortMessage)) {
						ContactStore.getInstance(this.app).add(shortMessage);
					} else {
						Log.v(LOG_TAG, "[" + this.accountName + "]" + shortMessage + ": Not inserted!");
					}

					if (lastSmsDate == null) {
						lastSmsDate = actualDate;
					}
				}
				// The watermark only moves forward, and it moves only when at least one newer SMS
				// was read.
				if ((lastSmsDate != null) && (lastSmsDate.getTime() > lastSmsProcTime)) {
					this.app.getTracker().trackEvent(EventCategory.STATE, ScreenEvent.VALUE, "REACHED_LAST_SMS", null);
					this.preferences.setLastSmsProcTime(lastSmsDate.getTime());
				}
			}
			catch (final Exception ex) {

				throw ex;
			}
			finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}

			// A call-log failure still makes the whole sync UNKNOWN, but only after the SMS have
			// been imported. If the SMS section throws as well, only its exception is logged.
			if (pendingCallLogException != null) {
				throw pendingCallLogException;
			}
		}
		catch (final Exception ex) {
			Log.e(LOG_TAG, "[" + this.accountName + "] Unknown exception!", ex);
			this.app.logException(ex);
			// No exception leaves executeSync, so SyncTask receives a normal UNKNOWN result
			// instead of hitting its own catch.
			result = SyncError.UNKNOWN;
		}
		finally {
			Log.d(LOG_TAG, "[" + this.accountName + "] Sync ended.");
		}

		return result;
	}
}

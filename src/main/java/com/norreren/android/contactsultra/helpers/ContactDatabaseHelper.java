/*
 * Stores contacts, their message history and mail-folder sync state in one SQLite database, behind
 * a single shared helper. Schema steps are applied one version at a time, and onOpen then compiles
 * reusable statements that every later query binds to. Messages go into the conversations table,
 * each contact's messages are found by matching its phone numbers and email addresses against the
 * stored address column, and contact rows point at their newest and oldest message by id. Every
 * public method holds the lock on the single instance, so the shared compiled statements are never
 * bound by two threads at once.
 */
package com.norreren.android.contactsultra.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.norreren.android.contactsultra.ContactsUltraApplication;
import com.norreren.android.contactsultra.model.Contact;
import com.norreren.android.contactsultra.model.message.AbstractMessage;
import com.norreren.android.contactsultra.model.message.EmailMessage;
import com.norreren.android.contactsultra.model.message.PhoneMessage;
import com.norreren.android.contactsultra.model.message.ShortMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * Database helper for storing and reading contact details
 */
public class ContactDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "DatabaseHelper";
    private static final String DATABASE_NAME = "data.db";
    /**
     * Passed to SQLiteOpenHelper, which compares it with the stored version to decide whether
     * onCreate or onUpgrade runs; raising it needs a matching case in upgradeToVersion.
     */
    private static final int DATABASE_VERSION = 3;

    /**
     * The one shared helper, created lazily by getInstance; the other methods synchronize on this
     * object, so it must exist before any of them runs.
     */
    private static ContactDatabaseHelper instance = null;

    /**
     * The application object, used in getContacts to report a row whose lookup URI cannot be
     * parsed.
     */
    private final ContactsUltraApplication app;
    /**
     * The compiled statements below stay null until onOpen runs, and onOpen runs on the first
     * getReadableDatabase or getWritableDatabase call; that is why each method calls one of those
     * before it binds anything.
     */
    private SQLiteStatement uidValidityQuery = null;
    private SQLiteStatement insertUidValidity = null;
    private SQLiteStatement updateUidValidity = null;
    private SQLiteStatement previousUidQuery = null;
    private SQLiteStatement insertPreviousUid = null;
    private SQLiteStatement updatePreviousUid = null;
    private SQLiteStatement countUidStatement = null;
    private SQLiteStatement insertUid = null;
    private SQLiteStatement deleteUid = null;
    /**
     * Reused for every saveMessage call; clearBindings before each use resets all eight parameters
     * to NULL, so content or duration from an earlier message never carries over.
     */
    private SQLiteStatement insertMessageStatement = null;
    private SQLiteStatement insertContactStatement = null;

    /**
     * Class-level synchronization keeps two threads from both seeing null and building two
     * helpers; the application context is used so the helper never holds on to an activity.
     */
    public static synchronized ContactDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ContactDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Private so getInstance is the only way to get a helper.
     */
    private ContactDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        assert(context != null);
        // Casting to the application class assumes the app's Application subclass is
        // ContactsUltraApplication; any other class throws ClassCastException here.
        app = (ContactsUltraApplication)context.getApplicationContext();
        assert(app != null);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A new database gets no separate schema: it is built by replaying every upgrade step from
        // version 0.
        synchronized(instance) {
            Log.i(TAG, "Creating database version " + DATABASE_VERSION);

            onUpgrade(db, 0, DATABASE_VERSION);
        }
    }

    /**
     * Runs each step between the stored version and the new one in ascending order, so a device on
     * version 1 going to 3 applies steps 2 and then 3, and a new database (0 to 3) applies 1, 2
     * and 3.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        synchronized(instance) {
            Log.i(TAG, String.format("Upgrading database from version %d to %d", oldVersion, newVersion));

            assert(oldVersion >= 0);
            assert(oldVersion < DATABASE_VERSION);
            assert(oldVersion < newVersion);

            // The counter is raised before the call, so the first step applied is oldVersion + 1
            // and the last is newVersion itself.
            for (int version = oldVersion; version < newVersion; ) {
                version = version + 1;
                upgradeToVersion(db, version);
            }
        }
    }

    /**
     * Each case holds only the changes that step introduces; steps build on each other, so version
     * 2 assumes the contacts table from step 1 already exists.
     */
    private void upgradeToVersion(SQLiteDatabase db, int version) {
        synchronized(instance) {
            Log.i(TAG, String.format("Upgrading database to version %d", version));

            assert(version >= 1);
            assert(version <= DATABASE_VERSION);

            switch (version) {
                case 1:
                    // Version 1 schema: contacts saved per selection type, with emails kept in one
                    // semicolon-joined text column (addresses) and message counts in countFrom and
                    // countTo.
                    db.execSQL(String.format("CREATE TABLE %1$s (%2$s INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, %3$s INTEGER NOT NULL, %4$s TEXT, %5$s INTEGER NOT NULL, %6$s TEXT, %7$s TEXT, %8$s TEXT, %9$s TEXT, %10$s TEXT, %11$s INTEGER, %12$s INTEGER, %13$s TEXT)",
                            "contacts",
                            "_id",
                            "selectionType",
                            "accountName",
                            "contactId",
                            "displayName",
                            "givenName",
                            "familyName",
                            "lookupUri",
                            "photoUri",
                            "countFrom",
                            "countTo",
                            "addresses"));
                    break;
                // Version 2 adds the message table, the indexes on contacts and the columns for
                // phones, geo addresses, birthday and first and last message ids.
                case 2:
                    db.execSQL(String.format("CREATE TABLE %1$s (%2$s INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, %3$s INTEGER NOT NULL, %4$s TEXT NOT NULL, %5$s TEXT NOT NULL, %6$s TEXT NOT NULL, %7$s INTEGER NOT NULL, %8$s INTEGER NOT NULL, %9$s TEXT, %10$s INTEGER)",
                            "conversations",
                            "_id",
                            "date",
                            "account",
                            "type",
                            "address",
                            "rawtype",
                            "sent",
                            "content",
                            "duration"));

                    // This unique index is what makes saveMessage reject a duplicate: a second
                    // message with the same date, account, type, address and raw type raises
                    // SQLiteConstraintException.
                    db.execSQL(String.format("CREATE UNIQUE INDEX %1$s_idx1 ON %1$s (%2$s, %3$s, %4$s, %5$s, %6$s)",
                            "conversations",
                            "date",
                            "account",
                            "type",
                            "address",
                            "rawtype"));

                    db.execSQL(String.format("CREATE INDEX %1$s_idx2 ON %1$s (%2$s)",
                            "conversations",
                            "address"));

                    // The remaining conversations indexes lead with address, matching the address
                    // filters plus date ordering or sent counts that getMessages and
                    // updateContactSummary run.
                    db.execSQL(String.format("CREATE INDEX %1$s_idx3 ON %1$s (%2$s, %3$s DESC)",
                            "conversations",
                            "address",
                            "date"));

                    db.execSQL(String.format("CREATE INDEX %1$s_idx4 ON %1$s (%2$s, %3$s)",
                            "conversations",
                            "address",
                            "sent"));

                    db.execSQL(String.format("CREATE INDEX %1$s_idx5 ON %1$s (%2$s, %3$s, %4$s DESC)",
                            "conversations",
                            "address",
                            "type",
                            "date"));

                    db.execSQL(String.format("CREATE INDEX %1$s_idx6 ON %1$s (%2$s, %3$s, %4$s)",
                            "conversations",
                            "address",
                            "type",
                            "sent"));

                    db.execSQL(String.format("CREATE INDEX %1$s_idx1 ON %1$s (%2$s)",
                            "contacts",
                            "selectionType"));

                    db.execSQL(String.format("CREATE INDEX %1$s_idx2 ON %1$s (%2$s, %3$s)",
                            "contacts",
                            "selectionType",
                            "accountName"));

                    // Columns added with ALTER TABLE land after the version 1 columns, so
                    // insertContactStatement lists them by name rather than relying on position.
                    db.execSQL(String.format("ALTER TABLE %1$s ADD COLUMN %2$s TEXT",
                            "contacts",
                            "geoAddresses"));

                    db.execSQL(String.format("ALTER TABLE %1$s ADD COLUMN %2$s TEXT",
                            "contacts",
                            "phones"));

                    db.execSQL(String.format("ALTER TABLE %1$s ADD COLUMN %2$s INTEGER",
                            "contacts",
                            "birthday"));

                    db.execSQL(String.format("ALTER TABLE %1$s ADD COLUMN %2$s INTEGER",
                            "contacts",
                            "lastMessageId"));

                    db.execSQL(String.format("ALTER TABLE %1$s ADD COLUMN %2$s INTEGER",
                            "contacts",
                            "firstMessageId"));
                    break;
                case 3:
                    // Locale.US keeps the %d defaults (-1 and 1) as plain ASCII digits whatever
                    // the device locale; an insert that sets only one of the two uid columns gets
                    // the default for the other.
                    db.execSQL(String.format(Locale.US, "CREATE TABLE %1$s (%2$s INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, %3$s TEXT NOT NULL, %4$s TEXT NOT NULL, %5$s INTEGER DEFAULT %6$d, %7$s INTEGER DEFAULT %8$d)",
                            "folders_info",
                            "_id",
                            "account",
                            "folder",
                            "uid_validity", -1L,
                            "uid_previous", 1L));

                    // uid_info holds one row per uid already seen for an account and folder.
                    db.execSQL(String.format("CREATE TABLE %1$s (%2$s INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, %3$s TEXT NOT NULL, %4$s TEXT NOT NULL, %5$s INTEGER NOT NULL)",
                            "uid_info",
                            "_id",
                            "account",
                            "folder",
                            "uid"));

                    // Unique per account and folder, so each folder has at most one folders_info
                    // row; the setters depend on this to turn a second insert into an update.
                    db.execSQL(String.format("CREATE UNIQUE INDEX %1$s_idx1 ON %1$s (%2$s, %3$s)",
                            "folders_info",
                            "account",
                            "folder"));

                    db.execSQL(String.format("CREATE INDEX %1$s_idx1 ON %1$s (%2$s, %3$s)",
                            "uid_info",
                            "account",
                            "folder"));

                    // Keeps each uid once per folder, which is why hasUid expects a count of 0 or
                    // 1 and addUid can ignore a constraint failure.
                    db.execSQL(String.format("CREATE UNIQUE INDEX %1$s_idx2 ON %1$s (%2$s, %3$s, %4$s)",
                            "uid_info",
                            "account",
                            "folder",
                            "uid"));
                    break;
            }
        }
    }

    /**
     * Called after any create or upgrade on every open, so the statements below are compiled
     * against the schema of the current version.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }

        // The folders_info select, insert and update statements come in pairs for uid_validity and
        // uid_previous; the setters try the insert first and fall back to the update.
        uidValidityQuery = db.compileStatement(String.format("SELECT %2$s FROM %1$s WHERE %3$s=? AND %4$s=?",
                "folders_info",
                "uid_validity",
                "account",
                "folder"));

        insertUidValidity = db.compileStatement(String.format("INSERT INTO %1$s (%2$s, %3$s, %4$s) VALUES (?, ?, ?)",
                "folders_info",
                "account",
                "folder",
                "uid_validity"));

        updateUidValidity = db.compileStatement(String.format("UPDATE %1$s SET %2$s=? WHERE %3$s=? AND %4$s=?",
                "folders_info",
                "uid_validity",
                "account",
                "folder"));

        previousUidQuery = db.compileStatement(String.format("SELECT %2$s FROM %1$s WHERE %3$s=? AND %4$s=?",
                "folders_info",
                "uid_previous",
                "account",
                "folder"));

        insertPreviousUid = db.compileStatement(String.format("INSERT INTO %1$s (%2$s, %3$s, %4$s) VALUES (?, ?, ?)",
                "folders_info",
                "account",
                "folder",
                "uid_previous"));

        updatePreviousUid = db.compileStatement(String.format("UPDATE %1$s SET %2$s=? WHERE %3$s=? AND %4$s=?",
                "folders_info",
                "uid_previous",
                "account",
                "folder"));

        countUidStatement = db.compileStatement(String.format("SELECT COUNT(*) FROM %1$s WHERE %2$s=? AND %3$s=? AND %4$s=?",
                "uid_info",
                "account",
                "folder",
                "uid"));

        insertUid = db.compileStatement(String.format("INSERT INTO %1$s (%2$s, %3$s, %4$s) VALUES (?, ?, ?)",
                "uid_info",
                "account",
                "folder",
                "uid"));

        // Deletes every uid of an account and folder at once, not a single uid.
        deleteUid = db.compileStatement(String.format("DELETE FROM %1$s WHERE %2$s=? AND %3$s=?",
                "uid_info",
                "account",
                "folder"));

        // Parameter positions run 1 to 8 in this column order (date, account, type, address,
        // rawtype, sent, content, duration), and saveMessage binds by these positions.
        insertMessageStatement = db.compileStatement(String.format("INSERT INTO %1$s (%2$s, %3$s, %4$s, %5$s, %6$s, %7$s, %8$s, %9$s) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                "conversations",
                "date",
                "account",
                "type",
                "address",
                "rawtype",
                "sent",
                "content",
                "duration"));

        // Sixteen parameters in this order; positions 12 (geoAddresses) and 14 (birthday) are
        // never bound by insertContact, so they are stored as NULL.
        insertContactStatement = db.compileStatement(String.format("INSERT INTO %1$s (%2$s, %3$s, %4$s, %5$s, %6$s, %7$s, %8$s, %9$s, %10$s, %11$s, %12$s, %13$s, %14$s, %15$s, %16$s, %17$s) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                "contacts",
                "selectionType",
                "accountName",
                "contactId",
                "displayName",
                "givenName",
                "familyName",
                "lookupUri",
                "photoUri",
                "countFrom",
                "countTo",
                "addresses",
                "geoAddresses",
                "phones",
                "birthday",
                "lastMessageId",
                "firstMessageId"));
    }

    /**
     * Returns the stored uid validity of a folder, or FoldersInfoColumns.NO_UID when the folder
     * has no row.
     */
    public long getUidValidity(String account, String folder) {
        synchronized(instance) {
            assert (account != null);
            assert (folder != null);

            // The returned database is not used; the call only makes sure the database is open so
            // onOpen has compiled uidValidityQuery.
            getReadableDatabase();

            uidValidityQuery.clearBindings();
            uidValidityQuery.bindString(1, account);
            uidValidityQuery.bindString(2, folder);
            try {
                // simpleQueryForLong throws SQLiteDoneException when no row matches, and that is
                // how a missing folder is detected.
                return uidValidityQuery.simpleQueryForLong();
            }
            catch (SQLiteDoneException e) {
                return FoldersInfoColumns.NO_UID;
            }
        }
    }

    /**
     * Insert-or-update: a new folder gets a fresh row, while an existing one trips the unique
     * (account, folder) index and has its value updated instead.
     */
    public void setUidValidity(String account, String folder, long uidValidity) {
        synchronized(instance) {
            assert (account != null);
            assert (folder != null);

            getWritableDatabase();

            // A new row created here leaves uid_previous at its column default of 1.
            try {
                insertUidValidity.clearBindings();
                insertUidValidity.bindString(1, account);
                insertUidValidity.bindString(2, folder);
                insertUidValidity.bindLong(3, uidValidity);
                insertUidValidity.executeInsert();
            }
            catch (SQLiteConstraintException e) {
                // The update binds the value first because its SQL puts SET before WHERE, the
                // reverse of the insert's parameter order.
                updateUidValidity.clearBindings();
                updateUidValidity.bindLong(1, uidValidity);
                updateUidValidity.bindString(2, account);
                updateUidValidity.bindString(3, folder);
                updateUidValidity.executeUpdateDelete();
            }
        }
    }

    /**
     * Returns the last processed uid stored for a folder, or FoldersInfoColumns.FIRST_UID when the
     * folder has no row yet.
     */
    public long getPreviousUid(String account, String folder) {
        synchronized(instance) {
            assert (account != null);
            assert (folder != null);

            getReadableDatabase();

            previousUidQuery.clearBindings();
            previousUidQuery.bindString(1, account);
            previousUidQuery.bindString(2, folder);
            try {
                return previousUidQuery.simpleQueryForLong();
            }
            catch (SQLiteDoneException e) {
                return FoldersInfoColumns.FIRST_UID;
            }
        }
    }

    /**
     * Same insert-then-update approach as setUidValidity; a row created here keeps uid_validity at
     * its default of -1.
     */
    public void setPreviousUid(String account, String folder, long uidPrevious) {
        synchronized(instance) {
            assert (account != null);
            assert (folder != null);

            getWritableDatabase();

            try {
                insertPreviousUid.clearBindings();
                insertPreviousUid.bindString(1, account);
                insertPreviousUid.bindString(2, folder);
                insertPreviousUid.bindLong(3, uidPrevious);
                insertPreviousUid.executeInsert();
            }
            catch (SQLiteConstraintException e) {
                updatePreviousUid.clearBindings();
                updatePreviousUid.bindLong(1, uidPrevious);
                updatePreviousUid.bindString(2, account);
                updatePreviousUid.bindString(3, folder);
                updatePreviousUid.executeUpdateDelete();
            }
        }
    }

    /**
     * Reports whether a uid was already recorded for the folder with addUid.
     */
    public boolean hasUid(String account, String folder, long uid) {
        synchronized(instance) {
            assert (account != null);
            assert (folder != null);

            getReadableDatabase();

            countUidStatement.clearBindings();
            countUidStatement.bindString(1, account);
            countUidStatement.bindString(2, folder);
            countUidStatement.bindLong(3, uid);

            try {
                long count = countUidStatement.simpleQueryForLong();
                // The unique (account, folder, uid) index limits the count to 0 or 1.
                assert (count < 2);
                return count > 0;
            }
            catch (SQLiteDoneException e) {
                return false;
            }
        }
    }

    /**
     * Records a uid for a folder; adding one that is already there is a no-op, because the unique
     * index rejects it and the constraint exception is swallowed.
     */
    public void addUid(String account, String folder, long uid) {
        synchronized(instance) {
            assert (account != null);
            assert (folder != null);

            getWritableDatabase();

            try {
                insertUid.clearBindings();
                insertUid.bindString(1, account);
                insertUid.bindString(2, folder);
                insertUid.bindLong(3, uid);
                insertUid.executeInsert();
            }
            catch (SQLiteConstraintException e) {
            }
        }
    }

    /**
     * Clears every recorded uid of the folder, for example before the folder is fetched again from
     * the start.
     */
    public void removeUid(String account, String folder) {
        synchronized(instance) {
            assert (account != null);
            assert (folder != null);

            getWritableDatabase();

            deleteUid.clearBindings();
            deleteUid.bindString(1, account);
            deleteUid.bindString(2, folder);
            deleteUid.executeUpdateDelete();
        }
    }

    /**
     * Inserts one message and writes the new row id back into it; returns false, with nothing
     * written, when an identical message is already stored.
     */
    public boolean saveMessage(AbstractMessage message) {
        synchronized(instance) {
            assert(message != null);

            final SQLiteDatabase db = getWritableDatabase();
            // The transaction is marked successful only after the insert returns, so a constraint
            // failure ends in endTransaction without committing anything.
            db.beginTransaction();

            try {
                insertMessageStatement.clearBindings();
                insertMessageStatement.bindLong(1, message.date.getTime()); // date
                insertMessageStatement.bindString(2, message.contactKey); // account
                insertMessageStatement.bindString(3, message.kind); // type

                // For phone and sms numbers, to work properly with caller ID, we need to store phone numbers in the database
                // reversed and with all non-digit characters stripped.
                if(message instanceof PhoneMessage || message instanceof ShortMessage) {
                    // getStrippedReversed keeps only the digits and reverses them, so a number
                    // ending in 1234 is stored beginning with 4321; buildPhoneFilter's prefix LIKE
                    // depends on this form.
                    insertMessageStatement.bindString(4, PhoneNumberUtils.getStrippedReversed(message.address)); // address
                }
                else {
                    insertMessageStatement.bindString(4, message.address); // address
                }

                insertMessageStatement.bindLong(5, message.direction); // raw type
                // Stored as 1 for outgoing and 0 for incoming; updateContactSummary counts on
                // these exact values.
                insertMessageStatement.bindLong(6, message.isOutgoing() ? 1 : 0); // sent

                // Only one of content (7) or duration (8) is bound per message; the other stays
                // NULL from clearBindings, as does content for a message with a null body or
                // subject.
                if (message instanceof PhoneMessage) {
                    insertMessageStatement.bindLong(8, ((PhoneMessage) message).durationSeconds); // duration
                }
                else if (message instanceof ShortMessage) {
                    if (((ShortMessage) message).body != null) {
                        insertMessageStatement.bindString(7, ((ShortMessage) message).body); // content
                    }
                }
                else if(message instanceof EmailMessage) {
                    if (((EmailMessage) message).subject != null) {
                        insertMessageStatement.bindString(7, ((EmailMessage) message).subject); // content
                    }
                }
                else {
                    assert (false);
                }

                // executeInsert returns the new _id, which later becomes a contact's lastMessageId
                // or firstMessageId.
                long id = insertMessageStatement.executeInsert();
                message.setMessageId(id);

                db.setTransactionSuccessful();

                return true;
            }
            catch (SQLiteConstraintException e) {
                // Message already exists in database
                return false;
            }
            finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Returns one page of a contact's messages, newest first: for example limit 20 and offset 40
     * return the 41st to 60th newest matching messages.
     */
    public ArrayList getMessages(Contact contact, int limit, int offset) {
        synchronized(instance) {
            assert(contact != null);
            assert(contact.phones != null);
            assert(contact.emails != null);

            ArrayList messages = new ArrayList();

            // A contact with no phones and no emails gets an empty list without a query, since
            // buildFilter requires at least one address.
            if ((contact.phones.isEmpty()) && (contact.emails.isEmpty())) {
                // nop
            }
            else {
                Cursor messagesCursor = null;
                try {
                    String filter = buildFilter(contact);

                    // Locale.US keeps the limit and offset as ASCII digits in the SQL.
                    String query = String.format(Locale.US,
                            "SELECT * FROM %1$s WHERE %2$s ORDER BY %3$s DESC LIMIT %4$d OFFSET %5$d",
                            "conversations",
                            filter,
                            "date",
                            limit,
                            offset);

                    SQLiteDatabase db = getReadableDatabase();

                    messagesCursor = db.rawQuery(query, null);

                    while (messagesCursor.moveToNext()) {
                        AbstractMessage message = readMessage(messagesCursor);
                        assert(message != null);

                        messages.add(message);
                    }
                } finally {
                    if (messagesCursor != null) {
                        if (!messagesCursor.isClosed()) {
                            messagesCursor.close();
                        }
                    }
                }
            }

            return messages;
        }
    }

    /**
     * Recomputes the incoming and outgoing totals from the stored messages and widens the
     * contact's first and last message if the database holds anything newer or older.
     */
    public void updateContactSummary(Contact contact) {
        synchronized(instance) {
            assert(contact != null);
            assert(contact.phones != null);
            assert(contact.emails != null);

            // Counts are reset first and then added to, so calling this twice gives the same
            // totals rather than doubling them; a contact with no addresses ends with both at
            // zero.
            contact.incomingCount = 0;
            contact.outgoingCount = 0;

            if ((contact.phones.isEmpty()) && (contact.emails.isEmpty())) {
                // nop
            }
            else {
                Cursor sentFromCursor = null;
                Cursor sentToCursor = null;
                Cursor messagesCursor = null;
                try {
                    String filter = buildFilter(contact);

                    // sent=1 is counted into outgoingCount and sent=0 into incomingCount,
                    // following the flag saveMessage writes.
                    String sentFromQuery = String.format("SELECT COUNT(*) FROM %1$s WHERE %2$s AND %3$s=1 ORDER BY %4$s DESC",
                            "conversations",
                            filter,
                            "sent",
                            "date");

                    String sentToQuery = String.format("SELECT COUNT(*) FROM %1$s WHERE %2$s AND %3$s=0 ORDER BY %4$s DESC",
                            "conversations",
                            filter,
                            "sent",
                            "date");

                    SQLiteDatabase db = getReadableDatabase();

                    // A COUNT(*) query always yields exactly one row, so moveToFirst then
                    // getInt(0) reads the total.
                    sentFromCursor = db.rawQuery(sentFromQuery, null);
                    sentFromCursor.moveToFirst();
                    contact.outgoingCount += sentFromCursor.getInt(0);

                    sentToCursor = db.rawQuery(sentToQuery, null);
                    sentToCursor.moveToFirst();
                    contact.incomingCount += sentToCursor.getInt(0);

                    String messagesQuery = String.format("SELECT * FROM %1$s WHERE %2$s ORDER BY %3$s DESC",
                            "conversations",
                            filter,
                            "date");

                    // Ordered by date descending, so the first row is the newest message and the
                    // last row the oldest.
                    messagesCursor = db.rawQuery(messagesQuery, null);

                    // Update the last (newest) message
                    if(messagesCursor.moveToFirst()) {
                        AbstractMessage message = readMessage(messagesCursor);
                        assert (message != null);

                        // Replaces the last message only when none is set or the database one is
                        // later, so a newer message already on the contact is kept.
                        if((contact.getLastMessage() == null) || (message.isAfter(contact.getLastMessage()))) {
                            contact.setLastMessage(message);
                        }
                    }

                    // Update the first (oldest) message
                    if(messagesCursor.moveToLast()) {
                        // The oldest row replaces the first message only when none is set or the
                        // current one is later than it.
                        AbstractMessage message = readMessage(messagesCursor);
                        assert (message != null);

                        if((contact.getFirstMessage() == null) || (contact.getFirstMessage().isAfter(message))) {
                            contact.setFirstMessage(message);
                        }
                    }
                } finally {
                    if (sentFromCursor != null) {
                        if (!sentFromCursor.isClosed()) {
                            sentFromCursor.close();
                        }
                    }

                    if (sentToCursor != null) {
                        if (!sentToCursor.isClosed()) {
                            sentToCursor.close();
                        }
                    }

                    if (messagesCursor != null) {
                        if (!messagesCursor.isClosed()) {
                            messagesCursor.close();
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores a contact's summary under a selection type, replacing any earlier row for the same
     * contact, selection type and (for Single) account within one transaction.
     */
    public void insertContact(Contact contact, ContactSelectionType selectionType, String accountName) {
        synchronized(instance) {
            assert(contact != null);
            assert(selectionType != null);

            final SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();

            try {
                // Deleting first, inside the same transaction, gives replace behavior: a failure
                // before the commit also rolls the deletion back.
                deleteContact(contact.contactId, selectionType, accountName);

                insertContactStatement.clearBindings();
                insertContactStatement.bindLong(1, selectionType.ordinal());

                // Only the Single selection type is scoped to an account; for the others
                // accountName stays NULL, and deleteContact and the getters likewise ignore it.
                if (selectionType == ContactSelectionType.Single) {
                    assert (accountName != null);
                    insertContactStatement.bindString(2, accountName);
                }

                insertContactStatement.bindLong(3, contact.contactId);

                if (contact.displayName != null) {
                    insertContactStatement.bindString(4, contact.displayName);
                }

                if (contact.firstName != null) {
                    insertContactStatement.bindString(5, contact.firstName);
                }

                if (contact.lastName != null) {
                    insertContactStatement.bindString(6, contact.lastName);
                }

                // lookupUri is required; a contact without one throws here and the transaction
                // rolls back.
                insertContactStatement.bindString(7, contact.lookupUri.toString());

                if (contact.photoUri != null) {
                    insertContactStatement.bindString(8, contact.photoUri.toString());
                }

                insertContactStatement.bindLong(9, contact.incomingCount);

                insertContactStatement.bindLong(10, contact.outgoingCount);

                // Emails and phones are each saved as one semicolon-joined string (see joinSet);
                // an empty set leaves the column NULL, and getContacts then keeps the contact's
                // own default set.
                if (!contact.emails.isEmpty()) {
                    insertContactStatement.bindString(11, joinSet(contact.emails));
                }

                if (!contact.phones.isEmpty()) {
                    insertContactStatement.bindString(13, joinSet(contact.phones));
                }

                // The message ids come from saveMessage or readMessage, so a message that was
                // never saved or read back has no valid id to store.
                AbstractMessage lastMessage = contact.getLastMessage();
                if (lastMessage != null) {
                    insertContactStatement.bindLong(15, lastMessage.getMessageId());
                }

                AbstractMessage firstMessage = contact.getFirstMessage();
                if (firstMessage != null) {
                    insertContactStatement.bindLong(16, firstMessage.getMessageId());
                }

                // countFrom is written from incomingCount and countTo from outgoingCount, the same
                // pairing getContacts reads back.
                insertContactStatement.executeInsert();

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Deletes the given contact ids under one selection type in a single transaction, so either
     * all of them are removed or none are; the set must hold Long values and must not be empty.
     */
    public void deleteContacts(Set contactIds, ContactSelectionType selectionType, String accountName) {
        synchronized(instance) {
            assert(contactIds != null);
            assert(!contactIds.isEmpty());

            final SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();

            try {
                // deleteContact starts no transaction of its own, so each delete joins the
                // transaction opened above.
                Iterator iterator = contactIds.iterator();
                while (iterator.hasNext()) {
                    Long contactId = (Long)iterator.next();
                    deleteContact(contactId, selectionType, accountName);
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Removes the rows of one contact under a selection type, plus the account for Single; it runs
     * inside the caller's transaction when one is open.
     */
    private void deleteContact(Long contactId, ContactSelectionType selectionType, String accountName) {
        synchronized(instance) {
            assert(selectionType != null);

            SQLiteDatabase db = getWritableDatabase();

            // The selection type is stored as its enum ordinal, so reordering the enum's constants
            // would change which stored rows each type matches.
            String query = String.format(Locale.US,
                    "DELETE FROM %1$s WHERE %2$s=%3$d",
                    "contacts",
                    "selectionType",
                    selectionType.ordinal());

            if (selectionType == ContactSelectionType.Single) {
                assert (accountName != null);
                // sqlEscapeString wraps the name in single quotes and doubles any quote inside it,
                // so an account such as o'neil stays one string literal.
                query += " AND accountName=" + DatabaseUtils.sqlEscapeString(String.valueOf(accountName));
            }

            // contactId is a number, so it is appended without quoting.
            query += " AND contactId=" + contactId;

            db.execSQL(query);
        }
    }

    /**
     * Returns the ids of all contacts stored under a selection type (and account for Single); the
     * set removes any duplicate ids.
     */
    public Set getContactIds(ContactSelectionType selectionType, String accountName) {
        synchronized(instance) {
            assert(selectionType != null);

            Set contactIds = new HashSet();

            Cursor cursor = null;
            try {
                String query = String.format(Locale.US,
                        "SELECT %2$s FROM %1$s WHERE %3$s=%4$d",
                        "contacts",
                        "contactId",
                        "selectionType",
                        selectionType.ordinal());

                if (selectionType == ContactSelectionType.Single) {
                    assert (accountName != null);
                    query += " AND accountName=" + DatabaseUtils.sqlEscapeString(String.valueOf(accountName));
                }

                SQLiteDatabase db = getReadableDatabase();

                cursor = db.rawQuery(query, null);

                while (cursor.moveToNext()) {
                    // The column index is looked up by name because the query selects only
                    // contactId.
                    long contactId = cursor.getLong(cursor.getColumnIndex("contactId"));

                    contactIds.add(contactId);
                }
            }
            finally {
                if (cursor != null) {
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }

            return contactIds;
        }
    }

    /**
     * Rebuilds Contact objects from stored rows, including their first and last messages, which
     * are loaded through the ids kept in the row.
     */
    public ArrayList getContacts(ContactSelectionType selectionType, String accountName) {
        synchronized(instance) {
            assert(selectionType != null);

            ArrayList contacts = new ArrayList();

            Cursor cursor = null;
            try {
                String query = String.format(Locale.US,
                        "SELECT * FROM %1$s WHERE %2$s=%3$d",
                        "contacts",
                        "selectionType",
                        selectionType.ordinal());

                if (selectionType == ContactSelectionType.Single) {
                    assert (accountName != null);
                    query += " AND accountName=" + DatabaseUtils.sqlEscapeString(String.valueOf(accountName));
                }

                SQLiteDatabase db = getReadableDatabase();

                cursor = db.rawQuery(query, null);

                while (cursor.moveToNext()) {
                    // A row whose lookup URI parses to null is reported through the application,
                    // and a contact is still built for it.
                    Uri lookupUri = Uri.parse(cursor.getString(cursor.getColumnIndex("lookupUri")));
                    if (lookupUri == null) {
                        app.logException(new Exception("LookupUri is null!!!!"));
                    }
                    Contact contact = new Contact(lookupUri);

                    contact.contactId = cursor.getLong(cursor.getColumnIndex("contactId"));
                    contact.displayName = cursor.getString(cursor.getColumnIndex("displayName"));
                    contact.firstName = cursor.getString(cursor.getColumnIndex("givenName"));
                    contact.lastName = cursor.getString(cursor.getColumnIndex("familyName"));

                    // A NULL message id means no message was linked when the row was saved; if the
                    // id no longer matches a message, getMessageById returns null and the contact
                    // gets a null message.
                    int lastMessageIndex = cursor.getColumnIndex("lastMessageId");
                    if (!cursor.isNull(lastMessageIndex)) {
                        long messageId = cursor.getLong(lastMessageIndex);
                        AbstractMessage message = getMessageById(messageId);
                        contact.setLastMessage(message);
                    }

                    int firstMessageIndex = cursor.getColumnIndex("firstMessageId");
                    if (!cursor.isNull(firstMessageIndex)) {
                        long messageId = cursor.getLong(firstMessageIndex);
                        AbstractMessage message = getMessageById(messageId);
                        contact.setFirstMessage(message);
                    }

                    if (!cursor.isNull(cursor.getColumnIndex("photoUri"))) {
                        contact.photoUri = Uri.parse(cursor.getString(cursor.getColumnIndex("photoUri")));
                    }

                    contact.incomingCount = cursor.getInt(cursor.getColumnIndex("countFrom"));
                    contact.outgoingCount = cursor.getInt(cursor.getColumnIndex("countTo"));

                    // Emails and phones are split back into sets only when the column holds a
                    // value, so a contact saved with none keeps the defaults set by its
                    // constructor.
                    if (!cursor.isNull(cursor.getColumnIndex("addresses"))) {
                        contact.emails = splitSet(cursor.getString(cursor.getColumnIndex("addresses")));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex("phones"))) {
                        contact.phones = splitSet(cursor.getString(cursor.getColumnIndex("phones")));
                    }

                    contacts.add(contact);
                }
            }
            finally {
                if (cursor != null) {
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }

            return contacts;
        }
    }

    /**
     * Loads one message by row id, returning null when no row has that id.
     */
    private AbstractMessage getMessageById(long messageId) {
        synchronized(instance) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = getReadableDatabase();

                // The id is passed as a selection argument rather than written into the SQL text.
                cursor = db.query(
                        "conversations",
                        null,
                        "_id=?",
                        new String[]{Long.toString(messageId)},
                        null,
                        null,
                        null);

                if(cursor != null) {
                    // _id is the primary key, so at most one row can match.
                    assert(cursor.getCount() < 2);
                    if(cursor.moveToNext()) {
                        return readMessage(cursor);
                    }
                }
            }
            finally {
                if (cursor != null) {
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }

            return null;
        }
    }

    /**
     * Builds a message from the cursor's current row, which must be a valid position; the cursor
     * is not moved or closed here.
     */
    private AbstractMessage readMessage(Cursor cursor) {
        assert(cursor != null && !cursor.isClosed());
        assert(!cursor.isBeforeFirst() && !cursor.isAfterLast());

        AbstractMessage message = null;

        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        Date date = new Date(cursor.getLong(cursor.getColumnIndex("date")));
        String account = cursor.getString(cursor.getColumnIndex("account"));
        String type = cursor.getString(cursor.getColumnIndex("type"));
        String address = cursor.getString(cursor.getColumnIndex("address"));
        int rawType = cursor.getInt(cursor.getColumnIndex("rawtype"));

        // The type codes select the message class; phone and SMS addresses come back in the
        // stripped, reversed form saveMessage stored.
        if (type.equals("ph")) {
            int duration = cursor.getInt(cursor.getColumnIndex("duration"));
            message = new PhoneMessage(date, account, address, rawType, duration);
        }
        else if (type.equals("sm")) {
            String content = null;

            int contentIndex = cursor.getColumnIndex("content");
            if (!cursor.isNull(contentIndex)) {
                content = cursor.getString(contentIndex);
            }

            message = new ShortMessage(date, account, address, rawType, content);
        }
        else if (type.equals("em")) {
            String content = null;

            int contentIndex = cursor.getColumnIndex("content");
            if (!cursor.isNull(contentIndex)) {
                content = cursor.getString(contentIndex);
            }

            message = new EmailMessage(date, account, address, rawType, content);
        }
        else {
            assert (false);
        }

        // Setting the row id lets the message be linked from a contact row again by insertContact.
        message.setMessageId(id);

        return message;
    }

    /**
     * Builds the WHERE clause matching any of the contact's phones or emails, for example "((phone
     * match) OR (email match))" when both sets are non-empty.
     */
    private String buildFilter(Contact contact) {
        assert(contact != null);
        assert(!contact.phones.isEmpty() || !contact.emails.isEmpty());

        String filter;

        if (contact.phones.isEmpty()) {
            filter = buildAddressFilter(contact);
        }
        else if (contact.emails.isEmpty()) {
            filter = buildPhoneFilter(contact);
        }
        else {
            // The phone and email groups are joined with OR inside parentheses so that callers can
            // append "AND sent=..." without the AND binding to only the last group.
            filter = String.format("(%1$s OR %2$s)", buildPhoneFilter(contact), buildAddressFilter(contact));
        }

        return filter;
    }

    /**
     * Builds one LIKE condition per phone number joined by OR, wrapped in parentheses so the group
     * stays together.
     */
    private String buildPhoneFilter(Contact contact) {
        assert(contact != null);
        assert(!contact.phones.isEmpty());

        StringBuilder builder = new StringBuilder();

        boolean first = true;
        builder.append("(");
        Iterator iterator = contact.phones.iterator();
        while (iterator.hasNext()) {
            String phone = (String)iterator.next();

            if (!first) {
                builder.append(" OR ");
            }
            first = false;

            // toCallerIDMinMatch gives the number's trailing digits in reversed order, so a prefix
            // match against the reversed stored address finds numbers that end in the same digits
            // whatever their formatting or country prefix.
            builder.append(String.format("%1$s LIKE \"%2$s%%\"", "address", PhoneNumberUtils.toCallerIDMinMatch(phone)));
        }
        builder.append(")");

        return builder.toString();
    }

    /**
     * Builds one exact, case-insensitive match per email address joined by OR, wrapped in
     * parentheses.
     */
    private String buildAddressFilter(Contact contact) {
        assert(contact != null);
        assert(!contact.emails.isEmpty());

        StringBuilder builder = new StringBuilder();

        boolean first = true;
        builder.append("(");
        Iterator iterator = contact.emails.iterator();
        while (iterator.hasNext()) {
            String address = (String)iterator.next();

            if (!first) {
                builder.append(" OR ");
            }
            first = false;

            // Each double quote is doubled so it stays inside the literal: a"b becomes a""b before
            // it is put between quotes.
            String escapedAddress =
                    address.replace("\"", "\"\""); // SQLite escape is to quote using ""
            // An exact match that ignores case; LIKE would take '_' and '%' in an address as wildcards.
            builder.append(String.format("%1$s = \"%2$s\" COLLATE NOCASE", "address", escapedAddress));
        }
        builder.append(")");

        return builder.toString();
    }

    /**
     * Joins the set with ';' in its iteration order, so {"a@x", "b@y"} becomes "a@x;b@y" and an
     * empty set becomes an empty string; items must not contain ';' if splitSet is to restore them
     * unchanged.
     */
    private String joinSet(Set set) {
        assert(set != null);

        StringBuilder builder = new StringBuilder();

        boolean first = true;
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            String item = (String)iterator.next();

            if (!first) {
                builder.append(";");
            }
            first = false;

            builder.append(item);
        }

        return builder.toString();
    }

    /**
     * Reverses joinSet: "a@x;b@y" becomes a set of those two strings, and repeated items collapse
     * into one.
     */
    private Set splitSet(String text) {
        assert(text != null);

        // String.split drops trailing empty strings, so "a;b;" gives the same two items as "a;b".
        String[] items = text.split(";");

        return new HashSet(Arrays.asList(items));
    }
}

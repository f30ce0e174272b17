/*
 * Background task that copies the device's contacts into the app's contact database. It first
 * loads every aggregated contact into a map by ID, together with its names, photo, normalized
 * emails and deduplicated phones. It then builds one query spec for the given account, or else
 * specs for contacts outside a fixed account type and for all contacts. For each spec it collects
 * the matching IDs, skips owner and duplicate contacts, writes summaries and rows through
 * ContactDatabaseHelper, and then deletes stored IDs that were not seen or were found to be
 * duplicates. It counts pending contacts along the way and returns false if any step throws.
 */
package com.norreren.android.contactsultra.model;

import android.accounts.Account;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.norreren.android.contactsultra.ContactsUltraApplication;
import com.norreren.android.contactsultra.helpers.AccountsHelper;
import com.norreren.android.contactsultra.helpers.ContactDatabaseHelper;
import com.norreren.android.contactsultra.helpers.ContactSelectionType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ContactsTask extends AsyncTask<Void, Integer, Boolean> {

    private static final String TAG = "ContactsTask";

    private final Account account;
    private final ContactsUltraApplication app;

    /**
     * Accumulated over every query and never reset, so a contact reached by two queries is counted
     * twice.
     */
    private int pendingContactCount = 0;

    /**
     * Filled by buildQueries before the contact loop reads it; compared against contact emails to
     * skip the owner's own entries.
     */
    private Set<String> ownerAccounts = null;

    public ContactsTask(Context ctx, Account account){
        super();
        assert ctx != null;
        this.app = (ContactsUltraApplication)ctx.getApplicationContext();
        assert this.app != null;
        assert account != null;
        this.account = account;
    }

    @Override
    protected void onPreExecute() {
        Log.d(TAG, "ContactsTask.onPreExecute()");
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return runTask(params);
    }

    protected Boolean runTask(Void... params) {
        return loadContacts();
    }

    /**
     * With an account, builds a single Single-scope query filtered by its account name. Without
     * one, builds an Other query and then an All query; the All query has no selection and is
     * served by loadContacts from the already loaded map.
     */
    private ArrayList<QuerySpec> buildQueries() {
        ownerAccounts = AccountsHelper.getInstance(app).getOwnerAccounts();

        ArrayList<QuerySpec> queries = new ArrayList<QuerySpec>();
        if (account != null) {
            String accountName = AccountsHelper.getAccountName(account);
            QuerySpec qry = new QuerySpec(this);
            qry.selection = ContactsContract.RawContacts.ACCOUNT_NAME
                    + "=?";
            qry.selectionArgs = new String[] { accountName };
            qry.scope = ContactSelectionType.Single;
            qry.accountName = accountName;
            queries.add(qry);
        } else {
            QuerySpec qry = new QuerySpec(this);
            // The IS NULL branch is needed because a SQL <> comparison alone never matches rows
            // whose account type is null.
            qry.selection = "(" + ContactsContract.RawContacts.ACCOUNT_TYPE
                    + "<>? OR " + ContactsContract.RawContacts.ACCOUNT_TYPE
                    + " IS NULL)";
            qry.selectionArgs = new String[] { "com.google" };
            qry.scope = ContactSelectionType.Other;
            queries.add(qry);
            qry = new QuerySpec(this);
            qry.scope = ContactSelectionType.All;
            queries.add(qry);
        }
        return queries;
    }

    protected Account getAccount() {
        return account;
    }

    public int getPendingContactCount(){
        return pendingContactCount;
    }

    /**
     * Returns true when all queries finish and false on the first exception, which is logged and
     * reported. Database writes already made are not rolled back here.
     */
    public Boolean loadContacts() {

        try {

            ContactDatabaseHelper dbHelper = ContactDatabaseHelper
                    .getInstance(app);

            System.gc();

            // Every contact is loaded once up front; each query below only picks IDs out of this
            // map.
            Map<Long, Contact> contactsById = loadAllContacts();

            ArrayList<QuerySpec> allQueries = buildQueries();

            int numQueries = 0;
            for (QuerySpec query : allQueries) {
                Log.e(TAG,
                        "ContactsTask.doExecute() "
                                + ((query.scope == ContactSelectionType.Single) ? query.accountName
                                        : "[void]") + " "
                                + query.scope);

                // The same two progress integers carry the query index and count here, and the
                // contact index and count in the inner loop.
                publishProgress(numQueries, allQueries.size());

                /*
                 * Iterates over all contacts of the current query scope.
                 */

                Set<Long> contactIds = null;

                if (query.scope != ContactSelectionType.All) {
                    contactIds = queryRawContactIds(query);
                } else {
                    // The All scope uses every loaded contact directly instead of querying raw
                    // contacts.
                    contactIds = contactsById.keySet();
                }

                Map<String, Set<Contact>> contactsByDisplayName = new HashMap<String, Set<Contact>>();
                // Starts as the IDs stored for this scope and account. IDs seen below are removed,
                // so what remains after the loop is the stored contacts no longer found, plus the
                // duplicates added back.
                Set<Long> contactsToDelete = dbHelper.getContactIds(
                        query.scope, query.accountName);

                int numContacts = 0;
                for (Long contactId : contactIds) {
                    publishProgress(++numContacts, contactIds.size());
                    // Removal happens before any skip check, so owner contacts and IDs missing
                    // from the map stay in the database rather than being deleted.
                    if (contactsToDelete.contains(contactId)) {
                        contactsToDelete.remove(contactId);
                    }

                    Contact contact = contactsById.get(contactId);

                    // A raw contact may point at a contact ID that the earlier contacts query did
                    // not return.
                    if (contact == null){
                        continue;
                    }

                    // Skips contacts whose emails are all owner addresses; contacts without emails
                    // are never skipped by this check.
                    if (!contact.emails.isEmpty()
                            && ownerAccounts.containsAll(contact.emails)) {
                        Log.d(TAG,
                                "ContactsTask.doExecute() Ignoring account="
                                        + contact.displayName
                                        + " as it is an owner's account!");
                        continue;
                    }

                    // A contact counts as a duplicate when an earlier contact with the same
                    // display name already has all of its emails and phones. Example: two "Ann"
                    // entries, the first with a@x and 555, the second with only a@x, put the
                    // second in the delete set. A contact with no emails and no phones is
                    // therefore a duplicate of any earlier namesake.
                    if (contact.displayName != null) {
                        if (contactsByDisplayName.containsKey(contact.displayName)) {
                            Set<Contact> sameNameContacts = contactsByDisplayName
                                    .get(contact.displayName);
                            for (Contact earlier : sameNameContacts) {
                                if (earlier.emails.containsAll(contact.emails)
                                        && earlier.phones
                                                .containsAll(contact.phones)) {
                                    Log.d(TAG,
                                            "ContactsTask.doExecute() "
                                                    + "Ignoring duplicate "
                                                    + contact.contactId
                                                    + " "
                                                    + contact.displayName
                                                    + " "
                                                    + contact.lookupUri
                                                    + " "
                                                    + contact.photoUri
                                                    + " as compared to "
                                                    + earlier.contactId
                                                    + " "
                                                    + earlier.displayName
                                                    + " "
                                                    + earlier.lookupUri
                                                    + " " + earlier.photoUri);
                                    contactsToDelete.add(contactId);
                                }
                            }
                            // The duplicate is still added here and inserted below; cleanContacts
                            // removes it after the loop.
                            contactsByDisplayName.get(contact.displayName).add(
                                    contact);
                        } else {
                            Set<Contact> sameNameContacts = new HashSet<Contact>();
                            sameNameContacts.add(contact);
                            contactsByDisplayName.put(contact.displayName, sameNameContacts);
                        }
                    }

                    // Only contacts with at least one email or phone get a summary update, but
                    // every contact reaching this point is inserted.
                    if (contact.emails.isEmpty() && contact.phones.isEmpty()){
                        Log.v(TAG, "ContactsTask.doExecute() No addresses/phones for contact "+contact.contactId+" "+contact.displayName);
                    } else {
                    	dbHelper.updateContactSummary(contact);
                    }

                    dbHelper.insertContact(contact, query.scope,
                            query.accountName);

                    // isPending runs Contact.refresh first if the contact is stale.
                    if (contact.isPending()) {
                        pendingContactCount++;
                    }
                }
                // Runs once per query, after every contact of that scope has been inserted.
                cleanContacts(dbHelper, contactsToDelete, query);

                System.gc();
                numQueries++;
            }

        } catch (Exception ex) {
            Log.e(TAG, "ContactsTask.doExecute() ", ex);
            app.logException(ex);
            return false;
        }

        return true;
    }

    /**
     * Order matters: queryContactNames creates the Contact entries, and the three later queries
     * only fill entries that already exist.
     */
    private Map<Long, Contact> loadAllContacts() {
        Map<Long, Contact> contacts = new HashMap<Long, Contact>();

        queryContactNames(contacts);
        queryContactData(contacts);
        queryEmails(contacts);
        queryPhones(contacts);

        return contacts;
    }

    /**
     * Creates one Contact per aggregated contact, with its ID, display name, optional thumbnail
     * URI and a lookup URI built from the ID and lookup key.
     */
    private void queryContactNames(Map<Long, Contact> contacts) {
        String[] projection = { ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,
                ContactsContract.Contacts.LOOKUP_KEY };
        Cursor cursor = null;
        try {
            cursor = app.getContentResolver().query(
                    ContactsContract.Contacts.CONTENT_URI, projection, null,
                    null, null);
            while (cursor.moveToNext()) {
                // Per-row catch: a failing row is logged and reported, and the rest of the cursor
                // is still read.
                try {
                    final long contactId = cursor.getLong(cursor
                            .getColumnIndex(ContactsContract.Contacts._ID));
                    final String displayName = cursor
                            .getString(cursor
                                    .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    final String photoThumbUri = cursor
                            .getString(cursor
                                    .getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
                    final String contactLookupKey = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                    final Uri lookupUri = ContactsContract.Contacts
                            .getLookupUri(contactId, contactLookupKey);

                    Log.d(TAG, "ContactsTask.doExecute() " + contactId + " "
                            + displayName);

                    Contact contact = new Contact(lookupUri);
                    contact.contactId = contactId;
                    contact.displayName = displayName;

                    if (photoThumbUri != null) {
                        contact.photoUri = Uri.parse(photoThumbUri);
                    }

                    contacts.put(contactId, contact);
                } catch (Exception ex) {
                    Log.e(TAG,
                            "ContactsTask.doExecute() while handling contact ",
                            ex);
                    app.logException(ex);
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    private void queryContactData(Map<Long, Contact> contacts) {
        String[] projection = new String[] {
                ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID,
                ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME };
        String[] filterArguments = new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
        Cursor cursor = null;
        try {
            // Reads only structured-name data rows. If a contact has several, the last row read
            // sets both names, and null columns clear them.
            cursor = app.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI, projection, ContactsContract.Data.MIMETYPE + "=?",
                    filterArguments, null);
            while( cursor.moveToNext()) {
                final long contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID));

                final Contact contact = contacts.get(contactId);
                if (contact != null) {
                    contact.firstName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                    contact.lastName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    private void queryEmails(Map<Long, Contact> contacts) {
        Cursor emailCursor = null;
        try {
            emailCursor = app
                    .getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                            new String[] {
                                    ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                                    ContactsContract.CommonDataKinds.Email.DATA },
                            null, null, null);

            while (emailCursor.moveToNext()) {
                final long contactId = emailCursor
                        .getLong(emailCursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));
                Contact contact = contacts.get(contactId);
                if (contact != null) {
                    String email = emailCursor
                            .getString(emailCursor
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    if (email != null) {
                        // Normalized addresses go into a set, so repeated addresses collapse;
                        // addresses that normalize to empty are dropped.
                        email = AccountsHelper.normalizeEmail(email);
                        if (!email.isEmpty()) {
                            contact.emails.add(email);
                        }
                    }
                }
            }
        } finally {
            if (emailCursor != null && !emailCursor.isClosed()) {
                emailCursor.close();
            }
        }
    }

    /**
     * Keeps, for each contact, a map from the stripped reversed number to the first original
     * number seen. A number is skipped if its key is already present or if
     * PhoneNumberUtils.compare matches it to a kept number. Example: "555-1234" and "5551234" both
     * strip to "4321555", so only "555-1234" is kept.
     */
    private void queryPhones(Map<Long, Contact> contacts) {
        Map<Long, Map<String, String>> phonesByContactIdByNormalizedPhone = new HashMap<Long, Map<String, String>>();
        Cursor phoneCursor = null;
        try {
            phoneCursor = app
                    .getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            new String[] {
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                                    ContactsContract.CommonDataKinds.Phone.NUMBER },
                            null, null, null);
            while (phoneCursor.moveToNext()) {
                final long contactId = phoneCursor
                        .getLong(phoneCursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                Contact contact = contacts.get(contactId);
                if (contact != null) {
                    Map<String, String> contactNumbersMap;
                    if (phonesByContactIdByNormalizedPhone.containsKey(contactId)) {
                        contactNumbersMap = phonesByContactIdByNormalizedPhone
                                .get(contactId);
                    } else {
                        contactNumbersMap = new HashMap<String, String>();
                        phonesByContactIdByNormalizedPhone.put(contactId,
                                contactNumbersMap);
                    }
                    final String phoneNumber = phoneCursor
                            .getString(phoneCursor
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    final String normalizedPhoneNumber = PhoneNumberUtils
                            .getStrippedReversed(phoneNumber);
                    if (normalizedPhoneNumber != null
                            && !normalizedPhoneNumber.isEmpty()
                            && !contactNumbersMap
                                    .containsKey(normalizedPhoneNumber)) {
                        boolean alreadyThere = false;
                        for (String storedPhoneNumber : contactNumbersMap
                                .values()) {
                            if (PhoneNumberUtils.compare(storedPhoneNumber,
                                    phoneNumber)) {
                                alreadyThere = true;
                                break;
                            }
                        }
                        if (!alreadyThere) {
                            contactNumbersMap.put(normalizedPhoneNumber,
                                    phoneNumber);
                        }
                    }
                }
            }

            // Replaces each contact's phone set with its kept original numbers; contacts without
            // phone rows keep their empty set. The get never returns null, because only IDs found
            // in the map were added.
            for (Long contactId : phonesByContactIdByNormalizedPhone.keySet()) {
                contacts.get(contactId).phones = new HashSet<String>(
                        phonesByContactIdByNormalizedPhone.get(contactId)
                                .values());
            }
        } finally {
            if (phoneCursor != null && !phoneCursor.isClosed()) {
                phoneCursor.close();
            }
        }
    }

    /**
     * Returns the distinct aggregated contact IDs of raw contacts matching the spec's selection;
     * several raw contacts of one contact collapse into one ID.
     */
    private Set<Long> queryRawContactIds(QuerySpec query) {
        Set<Long> result = new HashSet<Long>();

        Cursor cursor = null;
        try {
            cursor = app
                    .getContentResolver()
                    .query(ContactsContract.RawContacts.CONTENT_URI,
                            new String[] { ContactsContract.RawContacts.CONTACT_ID },
                            query.selection, query.selectionArgs, null);
            while (cursor.moveToNext()) {
                result.add(cursor.getLong(cursor
                        .getColumnIndex(ContactsContract.RawContacts.CONTACT_ID)));
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Deletes the leftover IDs for this scope and account, and skips the call when none are left.
     */
    private void cleanContacts(ContactDatabaseHelper dbHelper,
            Set<Long> contactsToDelete, QuerySpec query) {
        assert contactsToDelete != null;
        if (contactsToDelete.isEmpty()) {
            Log.e(TAG, "ContactsTask.cleanContacts() No cleanup needed");
        } else {
            // clean up
            Log.e(TAG, "ContactsTask.cleanContacts() Cleanup needed for "
                    + contactsToDelete.size() + " contacts [" + query.scope
                    + "]");
            dbHelper.deleteContacts(contactsToDelete, query.scope,
                    query.accountName);
        }
    }
}

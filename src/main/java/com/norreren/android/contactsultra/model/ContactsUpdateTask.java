/*
 * Rebuilds per-account contact summaries on a background thread: doInBackground goes through
 * doUpdate to updateContacts, which reads contacts from the ContactDatabaseHelper singleton for
 * three selection types in turn and writes each contact back. After each contact, progress is
 * published as a pair of current value and maximum. The pre- and post-execute hooks only log. The
 * account and application are fixed at construction and shared by every step, and subclasses can
 * override doUpdate and logPostExecute and read the account through getAccount. The result is true
 * when every group finishes and false when any exception ends the run.
 */
package com.norreren.android.contactsultra.model;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norreren.android.contactsultra.ContactsUltraApplication;
import com.norreren.android.contactsultra.helpers.AccountsHelper;
import com.norreren.android.contactsultra.helpers.ContactDatabaseHelper;
import com.norreren.android.contactsultra.helpers.ContactSelectionType;

import java.util.List;

public class ContactsUpdateTask extends AsyncTask<Void, Integer, Boolean> {

    private final ContactsUltraApplication app;
    private final Account account;

    private static final String LOG_TAG = "ContactsUpdateTask";
    /**
     * Evaluated once at class load; when assertions are enabled, the constructor checks below
     * throw AssertionError for a null context, application or account.
     */
    private static final boolean assertionsDisabled = !ContactsHolder.class.desiredAssertionStatus();

    public ContactsUpdateTask(final Context context, final Account account) {
        if (!assertionsDisabled && context == null) {
            throw new AssertionError();
        }

        // The task keeps the application object, not the context it was given, for logging and
        // database access.
        this.app = (ContactsUltraApplication) context.getApplicationContext();
        if (!assertionsDisabled && app == null) {
            throw new AssertionError();
        }

        if (!assertionsDisabled && account == null) {
            throw new AssertionError();
        }
        this.account = account;
        app.logMessage("ContactsUpdateTask accountNotNull=" + (this.account != null));
    }

    @Override
    protected Boolean doInBackground(final Void... params) {
        return doUpdate(params);
    }

    @Override
    protected void onPreExecute() {
        Log.d(LOG_TAG, "ContactsUpdateTask.onPreExecute()");
        app.logMessage("ContactsUpdateTask.onPreExecute()");
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        logPostExecute(success);
    }

    /**
     * Override point between doInBackground and updateContacts; it runs on the worker thread.
     */
    protected Boolean doUpdate(final Void... params) {
        return updateContacts();
    }

    protected void logPostExecute(final Boolean success) {
        Log.d(LOG_TAG, "ContactsUpdateTask.onPostExecute()");
        app.logMessage("ContactsUpdateTask.onPostExecute()");
    }

    protected Account getAccount() {
        return account;
    }

    /**
     * Runs synchronously on whichever thread calls it; all database reads and writes happen inside
     * this one try block.
     */
    public Boolean updateContacts() {
        try {
            final String accountName = AccountsHelper.getAccountName(account);

            final ContactDatabaseHelper database = ContactDatabaseHelper.getInstance(app);

            // This order fixes the group index used for progress: Single is group 0, Other is 1
            // and All is 2.
            final ContactSelectionType[] selectionTypes = new ContactSelectionType[]{
                    ContactSelectionType.Single,
                    ContactSelectionType.Other,
                    ContactSelectionType.All};

            {
                int groupIndex = 0;
                for (ContactSelectionType selectionType : selectionTypes) {
                    // A null list fails at size() two lines below; the exception is caught and the
                    // method returns false.
                    final List<Contact> contacts = database.getContacts(selectionType, accountName);
                    app.logMessage("ContactsUpdateTask contactsNotNull=" + (contacts != null));
                    app.logMessage("ContactsUpdateTask contactsSize=" + contacts.size());

                    int contactIndex = 0;
                    for (final Contact contact : contacts) {
                        contactIndex++;
                        // Both values use the current group's size. For example, with 10 contacts
                        // in group 1 (Other), the third contact gives progress 10*1+3 = 13 and
                        // maximum 3*10 = 30.
                        final Integer progress = contacts.size() * groupIndex + contactIndex;
                        final Integer maxProgress = selectionTypes.length * contacts.size();

                        publishProgress(progress, maxProgress);

                        // A contact with neither emails nor phones gets no summary update and no
                        // insert, but it still counts toward progress.
                        if (contact.emails.isEmpty() && contact.phones.isEmpty()) {
                            Log.v(LOG_TAG, "ContactsUpdateTask.doExecute() " +
                                    "No addresses/phones for contact " + contact.contactId + " " + contact.displayName);
                            continue;
                        }

                        // The summary is updated first, and then the contact is inserted under the
                        // current selection type and account name.
                        database.updateContactSummary(contact);
                        database.insertContact(contact, selectionType, accountName);
                    }

                    groupIndex++;
                }
            }
        } catch (final Exception exception) {
            // Any exception in any group stops the whole run, so the remaining contacts and groups
            // are not processed.
            Log.e(LOG_TAG, "ContactsUpdateTask.doExecute() ", exception);
            app.logException(exception);
            return false;
        }

        return true;
    }
}

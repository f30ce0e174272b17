package com.norreren.android.contactsultra.contactlist;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.norreren.android.contactsultra.ContactsUltraApplication;
import com.norreren.android.contactsultra.helpers.ContactDatabaseHelper;
import com.norreren.android.contactsultra.helpers.ContactSelectionType;
import com.norreren.android.contactsultra.model.Contact;
import com.norreren.android.contactsultra.model.LastMessageComparator;
import com.norreren.android.contactsultra.model.NameComparator;
import com.norreren.android.contactsultra.model.PendingComparator;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Loads the contacts for one selection type and account, and sorts them in the background. The
 * settings are fixed at construction. The last result is cached for redelivery.
 */
class ContactsListLoader extends AsyncTaskLoader<ArrayList<Contact>> {

    /**
     * The constructor checks run only when assertions are enabled for ContactsListFragment.
     */
    private static final boolean ASSERTIONS_OFF = !ContactsListFragment.class.desiredAssertionStatus();

    private final ContactsUltraApplication app;
    private final ContactSelectionType selectionType;
    private final String accountName;
    private final boolean sortByFamilyName;
    private final boolean sortByDateChronological;
    private final boolean sortByDateGrouped;
    private final boolean sortInverted;

    private ArrayList<Contact> results = null;

    /**
     * constructor
     *
     * @param context        the context
     * @param selectionType  the type of contact selection
     * @param accountName    the name of the account
     * @param sortByFamilyName   whether to sort by family name or given name
     * @param sortByDateChronological  whether to sort by chronologically or not
     * @param sortByDateGrouped  whether to sort by date grouped or not
     * @param sortInverted       whether to invert the sort order
     */
    public ContactsListLoader(
            Context context,
            ContactSelectionType selectionType,
            String accountName,
            boolean sortByFamilyName,
            boolean sortByDateChronological,
            boolean sortByDateGrouped,
            boolean sortInverted) {
        super(context);

        if (!ASSERTIONS_OFF) {
            if (context == null) {
                throw new AssertionError();
            }
        }

        app = (ContactsUltraApplication)context.getApplicationContext();

        if (!ASSERTIONS_OFF) {
            if (app == null) {
                throw new AssertionError();
            }
        }

        this.selectionType = selectionType;
        this.accountName = accountName;
        this.sortByFamilyName = sortByFamilyName;
        this.sortByDateChronological = sortByDateChronological;
        this.sortByDateGrouped = sortByDateGrouped;
        this.sortInverted = sortInverted;
    }

    @Override
    public ArrayList<Contact> loadInBackground() {
        return loadContacts();
    }

    /**
     * load contacts from database
     * @return the contacts in an array list
     */
    public ArrayList<Contact> loadContacts() {
        // A local list, so the main thread never sees or caches a list that is still being sorted.
        ArrayList<Contact> loaded;
        try {
            // The returned list is sorted in place and then cached on delivery.
            loaded = ContactDatabaseHelper.getInstance(app).getContacts(
                    selectionType,
                    accountName);

            // Precedence is chronological, then grouped, then name. This matches the fragment's
            // sortContacts. Every comparator gets the same family-name and inversion flags.
            if (sortByDateChronological) {
                Collections.sort(loaded,
                        new LastMessageComparator(sortByFamilyName, sortInverted));
            } else if (sortByDateGrouped) {
                Collections.sort(loaded,
                        new PendingComparator(sortByFamilyName, sortInverted));
            } else {
                Collections.sort(loaded,
                        new NameComparator(sortByFamilyName, sortInverted));
            }

        } catch (Exception e) {
            // On any failure, an empty list is delivered instead of null, so the fragment shows
            // zero contacts.
            loaded = new ArrayList<>();
            app.logException(e);
        }
        return loaded;
    }

    public void deliverResult(ArrayList<Contact> result) {
        setResult(result);
    }

    @Override
    protected void onStartLoading() {
        // A cached result is redelivered at once. Only a loader with no result starts a background
        // load.
        if (results != null) {
            setResult(results);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onReset() {
        // A reset cancels any running load and drops the cache, so the next start queries again.
        super.onReset();
        onStopLoading();
        results = null;
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(ArrayList<Contact> result) {
        discardResult(result);
    }

    /**
     * A cancelled result is not kept. The next start loads again.
     */
    public void discardResult(ArrayList<Contact> result) {
        super.onCanceled(result);
        results = null;
    }

    /**
     * The result is cached before delivery so that onStartLoading can redeliver it.
     */
    public void setResult(ArrayList<Contact> result) {
        results = result;
        super.deliverResult(result);
    }
}

package com.norreren.android.contactsultra.contactlist;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.util.Log;

import com.norreren.android.contactsultra.ContactsUltraApplication;
import com.norreren.android.contactsultra.helpers.ContactDatabaseHelper;
import com.norreren.android.contactsultra.model.Contact;
import com.norreren.android.contactsultra.model.message.AbstractMessage;

import java.util.ArrayList;

/**
 * Loads one page of a contact's messages: requestCount items starting at requestIndex. The last
 * result is cached so that a restart redelivers it without querying again.
 */
class ContactDetailLoader extends AsyncTaskLoader<ArrayList<AbstractMessage>> {

    /**
     * The constructor checks run only when assertions are enabled for ContactDetailFragment.
     */
    private static final boolean ASSERTIONS_OFF = !ContactDetailFragment.class.desiredAssertionStatus();

    private final ContactsUltraApplication app;
    private final Contact contact;
    private final int requestIndex;
    private final int requestCount;

    private ArrayList<AbstractMessage> results = null;

    /**
     * constructor
     *
     * @param context       the context
     * @param contact       the contact
     * @param requestIndex  index of the first item to load
     * @param count         number of items to load
     */
    public ContactDetailLoader(Context context, Contact contact, int requestIndex, int count) {
        super(context);

        if (!ASSERTIONS_OFF) {
            if (context == null) {
                throw new AssertionError();
            }
        }

        app = (ContactsUltraApplication) context.getApplicationContext();

        if (!ASSERTIONS_OFF) {
            if (app == null) {
                throw new AssertionError();
            }
        }

        this.contact = contact;
        this.requestIndex = requestIndex;
        this.requestCount = count;

        Log.e("bzzt", "created with " + count + " " + requestIndex);
    }

    /**
     * load messages from database
     *
     * @return the messages in an array list
     */
    public ArrayList<AbstractMessage> loadMessages() {
        // If the query throws, this empty list is returned instead of null. The cache is left to
        // the main thread, so a restart during the load does not deliver an unfinished result.
        ArrayList<AbstractMessage> loaded = new ArrayList<>();
        try {
            loaded = ContactDatabaseHelper.getInstance(app).getMessages(
                    contact,
                    requestCount,
                    requestIndex);
            Log.e("f","loadInBackground " + requestCount + " " +requestIndex );

        } catch (Exception e) {
            app.logException(e);
        }
        return loaded;
    }

    public void deliverResult(ArrayList<AbstractMessage> result) {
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
        super.onReset();
        onStopLoading();
        results = null;
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(ArrayList<AbstractMessage> result) {
        discardResult(result);
    }

    /**
     * Clearing the cache makes the next start query again.
     */
    public void discardResult(ArrayList<AbstractMessage> result) {
        super.onCanceled(result);
        results = null;
    }

    /**
     * The result is cached before delivery so that onStartLoading can redeliver it.
     */
    public void setResult(ArrayList<AbstractMessage> result) {
        results = result;
        super.deliverResult(result);
    }

    @Override
    public ArrayList<AbstractMessage> loadInBackground() {
        return loadMessages();
    }
}

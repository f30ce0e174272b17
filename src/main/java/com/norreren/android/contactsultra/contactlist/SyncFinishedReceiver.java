/*
 * Reloads the fragment's contacts whenever it receives a broadcast. The fragment registers it in
 * onResume and unregisters it in onPause, so reloads happen only while the fragment is resumed.
 */
package com.norreren.android.contactsultra.contactlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SyncFinishedReceiver extends BroadcastReceiver {
    final ContactsListFragment fragment;

    SyncFinishedReceiver(ContactsListFragment contactsListFragment) {
        this.fragment = contactsListFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.reloadContacts();
    }
}

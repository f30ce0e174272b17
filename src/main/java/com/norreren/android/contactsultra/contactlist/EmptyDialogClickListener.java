/*
 * Positive-button listener for the new-contact error dialog. onClick does nothing, and the
 * dialog's own button handling closes it.
 */
package com.norreren.android.contactsultra.contactlist;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    final ContactsListFragment fragment;

    EmptyDialogClickListener(ContactsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}

/*
 * Reloads the list fragment whenever the detail pane reports a contact edited or deleted, so the
 * list beside it stays current; ContactsListActivity creates it only in dual pane.
 */
package com.norreren.android.contactsultra.activities;

import com.norreren.android.contactsultra.contactlist.ContactChangeListener;
import com.norreren.android.contactsultra.model.Contact;

class ListContactsRefresher implements ContactChangeListener {
  final ContactsListActivity activity;

  ListContactsRefresher(ContactsListActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onContactChanged(Contact contact) {
    this.activity.listFragment.refreshList();
  }

  @Override
  public void onContactDeleted(Contact contact) {
    this.activity.listFragment.refreshList();
  }
}

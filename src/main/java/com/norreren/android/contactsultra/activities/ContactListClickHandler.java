/*
 * Turns list events from the contacts list fragment into a detail display for
 * ContactsListActivity. In dual pane, onContactSelected swaps the fragment in the detail container
 * within one transaction and keeps the activity's detailFragment reference and change listener in
 * step. In single pane it starts ContactsPagerActivity with the whole list and the position.
 * onContactsLoaded acts only in dual pane, where it routes the selection through
 * ContactSelectTask.
 */
package com.norreren.android.contactsultra.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.norreren.android.contactsultra.R;
import com.norreren.android.contactsultra.contactlist.ContactActionListener;
import com.norreren.android.contactsultra.contactlist.ContactDetailFragment;
import com.norreren.android.contactsultra.model.Contact;

import java.util.ArrayList;

class ContactListClickHandler implements ContactActionListener {
  final ContactsListActivity activity;

  ContactListClickHandler(ContactsListActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onContactSelected(ArrayList<Contact> contacts, int position) {
    if (this.activity.dualPane) {
      FragmentManager manager = this.activity.getFragmentManager();
      FragmentTransaction transaction = manager.beginTransaction();
      Fragment detailFragment = manager.findFragmentById(
          R.id.detailFragmentContainer);

      if (detailFragment != null) {
        // The activity's reference is cleared here so that its onAttachFragment, which asserts
        // that no detail fragment is held, can accept the one added below.
        assert this.activity.detailFragment != null;
        this.activity.detailFragment.removeListener(
            activity.contactChangeListener);
        this.activity.detailFragment = null;
        transaction.remove(detailFragment);
      }

      // An empty list leaves the detail pane empty after the removal; otherwise position must be a
      // valid index into contacts.
      if (!contacts.isEmpty()) {
        detailFragment = ContactDetailFragment.newInstance(
            contacts.get(position), false);
        transaction.add(R.id.detailFragmentContainer, detailFragment);
      }

      transaction.commit();
    }
    else {
      Intent intent = new Intent(
        this.activity, ContactsPagerActivity.class);
      Bundle arguments = new Bundle();
      arguments.putParcelableArrayList(
        ContactsPagerActivity.CONTACTS_EXTRA, contacts);
      arguments.putInt(ContactsPagerActivity.POSITION_EXTRA, position);
      intent.putExtras(arguments);
      this.activity.startActivity(intent);
      // Called after startActivity so the slide-in animation applies to this launch.
      this.activity.overridePendingTransition(
        R.anim.slide_in_from_right, R.anim.hold);
    }
  }

  @Override
  public void onContactsLoaded(ArrayList<Contact> contacts, int position) {
    // Does nothing in single pane. In dual pane it selects the contact through a task.
    if (this.activity.dualPane) {
      (new ContactSelectTask(this, contacts, position)).execute();
    }
  }
}

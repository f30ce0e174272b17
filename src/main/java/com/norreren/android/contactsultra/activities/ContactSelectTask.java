/*
 * Defers a call to the activity's contactClickListener.onContactSelected with the stored list and
 * position. The background step does no work, so the task's only effect is that the selection runs
 * later on the UI thread in onPostExecute, after the caller has returned.
 */
package com.norreren.android.contactsultra.activities;

import android.os.AsyncTask;

import com.norreren.android.contactsultra.model.Contact;

import java.util.ArrayList;

class ContactSelectTask extends AsyncTask<Void, Void, Void> {
  final ContactListClickHandler owner;
  private final ArrayList<Contact> contacts;
  private final int position;

  ContactSelectTask(
      ContactListClickHandler owner,
      ArrayList<Contact> contacts,
      int position) {
    this.owner = owner;
    this.contacts = contacts;
    this.position = position;
  }

  @Override
  protected Void doInBackground(Void... args) {
    // Nothing to do here; the selection is applied once the task completes
    return null;
  }

  @Override
  protected void onPostExecute(Void args) {
    this.owner.activity.contactClickListener.onContactSelected(this.contacts, this.position);
  }
}

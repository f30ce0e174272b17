/*
 * Sends each search query to the contact adapter's filter, both while the user types and on
 * submit.
 */
package com.norreren.android.contactsultra.contactlist;

import android.widget.SearchView;

class SearchQueryListener implements SearchView.OnQueryTextListener {
    final ContactsListFragment fragment;

    SearchQueryListener(ContactsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning true tells SearchView the submit is handled, so it does not launch its default
        // search.
        fragment.adapter.getFilter().filter(s);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        fragment.adapter.getFilter().filter(s);
        return true;
    }
}

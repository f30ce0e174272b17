/*
 * Turns a pick in the action bar's account list into a contact selection on the fragment. The
 * label decides between Other, All or one named account. A changed selection resets the list
 * position and restarts the fragment's loader. The picked index is always saved, and the fragment
 * reselects it on its next creation.
 */
package com.norreren.android.contactsultra.contactlist;

import android.app.ActionBar;
import android.view.View;

import com.norreren.android.contactsultra.helpers.ContactSelectionType;

import java.util.ArrayList;

class AccountNavigationListener implements ActionBar.OnNavigationListener {
    final ContactsListFragment fragment;
    private final ArrayList items;
    private final String otherLabel;
    private final String allLabel;

    AccountNavigationListener(ContactsListFragment fragment, ArrayList items, String otherLabel, String allLabel) {
        this.fragment = fragment;
        this.items = items;
        this.otherLabel = otherLabel;
        this.allLabel = allLabel;
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        ContactSelectionType type;
        String accountName;
        // Labels are compared as text, with Other checked first and then All. Any other entry is
        // taken as an account name. The two group choices use an empty account name.
        if (((String) items.get(itemPosition)).equals(otherLabel)) {
            type = ContactSelectionType.Other;
            accountName = "";
        } else if (((String) items.get(itemPosition)).equals(allLabel)) {
            type = ContactSelectionType.All;
            accountName = "";
        } else {
            type = ContactSelectionType.Single;
            accountName = (String)items.get(itemPosition);
        }

        // Reselecting the current choice skips the reload, and only the saved index is rewritten.
        if ((type != fragment.selectionType) ||
                (!accountName.equals(fragment.currentAccountName))) {
            fragment.selectionType = type;
            fragment.currentAccountName = accountName;
            fragment.loadingBar.setVisibility(View.VISIBLE);
            fragment.emptyView.setVisibility(View.GONE);
            fragment.selectedPosition = 0;
            // Scrolls back to the top, matching selectedPosition being reset to 0.
            fragment.getListView().setSelectionAfterHeaderView();
            fragment.getLoaderManager().restartLoader(ContactsListFragment.LOADER_ID, null, fragment);
        }
        fragment.prefs.edit().putInt("PREF_LAST_SELECTED_ACCOUNT", itemPosition).apply();

        return true;
    }
}

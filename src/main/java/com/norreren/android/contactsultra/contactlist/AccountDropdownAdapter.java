/*
 * Renders the action bar's account dropdown with the framework's default rows. The row at the
 * currently selected navigation index gets a tint, and every other row is set transparent.
 */
package com.norreren.android.contactsultra.contactlist;

import android.app.ActionBar;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.norreren.android.contactsultra.R;

import java.util.List;

class AccountDropdownAdapter extends ArrayAdapter<String> {
    final ContactsListFragment fragment;
    private final ActionBar actionBar;

    AccountDropdownAdapter(ContactsListFragment fragment, Context context, int resource, List<String> objects, ActionBar actionBar) {
        super(context, resource, objects);
        this.fragment = fragment;
        this.actionBar = actionBar;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View rv = super.getDropDownView(position, convertView, parent);
        // Both branches set a color because dropdown rows are recycled through convertView, so a
        // reused row that was once selected would otherwise keep its highlight.
        if (position == actionBar.getSelectedNavigationIndex()) {
            rv.setBackgroundColor(fragment.getResources().getColor(R.color.listItemSelected));
        } else {
            rv.setBackgroundColor(fragment.getResources().getColor(R.color.transparent));
        }
        return rv;
    }
}

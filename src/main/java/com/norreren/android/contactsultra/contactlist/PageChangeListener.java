/*
 * Turns pager page selections into title and position text for every listener registered on the
 * owning ContactsPagerFragment; scroll callbacks do nothing.
 */
package com.norreren.android.contactsultra.contactlist;

import android.support.v4.view.ViewPager;
import android.util.SparseArray;

import com.norreren.android.contactsultra.R;

import java.util.ArrayList;
import java.util.Iterator;

class PageChangeListener implements ViewPager.OnPageChangeListener {

    private final SparseArray contactNames;
    final ContactsPagerFragment owner;
    private final ArrayList contacts;

    PageChangeListener(ContactsPagerFragment owner, SparseArray contactNames, ArrayList contacts) {
        this.owner = owner;
        this.contactNames = contactNames;
        this.contacts = contacts;
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageSelected(int position) {
        for (Iterator iterator = owner.listeners.iterator(); iterator.hasNext();) {
            ContactPageListener listener = (ContactPageListener) iterator.next();
            // The title is the display name stored at this index. The info fills the
            // contact_position template with a one-based position and the total, so index 2 of 5
            // contacts passes 3 and 5.
            String pageTitle = (String) contactNames.get(position);
            String pageInfo = String.format(owner.getResources().getString(R.string.contact_position),
              Integer.valueOf(position + 1), Integer.valueOf(contacts.size()));
            listener.onPageInfoChanged(pageTitle, pageInfo);
        }
    }
}

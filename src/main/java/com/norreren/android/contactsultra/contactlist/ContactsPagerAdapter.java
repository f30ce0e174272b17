/*
 * Feeds a ViewPager one detail fragment per contact, with the page count taken from the list size.
 * FragmentPagerAdapter calls getItem only when it holds no fragment for a position yet, so each
 * page is built once from the contact at that index.
 */
package com.norreren.android.contactsultra.contactlist;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

import com.norreren.android.contactsultra.model.Contact;

import java.util.ArrayList;

class ContactsPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList contacts;
    final ContactsPagerFragment owner;

    ContactsPagerAdapter(ContactsPagerFragment owner, FragmentManager fragmentManager, ArrayList contacts) {
        super(fragmentManager);
        this.owner = owner;
        this.contacts = contacts;
    }

    public int getCount() {
        return contacts.size();
    }

    public Fragment getItem(int position) {
        return ContactDetailFragment.newInstance((Contact) contacts.get(position), true);
    }
}

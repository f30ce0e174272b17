/*
 * Plain holder for one list row's views, photos, sort key and contact id, bundled with the
 * fragment passed in. All fields except the fragment are public and set by the caller.
 */
package com.norreren.android.contactsultra.contactlist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norreren.android.contactsultra.helpers.ContactPhoto;

/**
 * Data to hold items in the list
 */
class ContactViewHolder {
    final ContactDetailFragment fragment;
    public ContactPhoto primaryPhoto;
    public ContactPhoto secondaryPhoto;
    public TextView titleText;
    public TextView subtitleText;
    public ImageView photoView;
    public ImageView badgeView;
    public View divider;
    public int sortKey;
    public View rowLayout;
    public int contactId;

    ContactViewHolder(ContactDetailFragment fragment){
        this.fragment = fragment;
    }
}

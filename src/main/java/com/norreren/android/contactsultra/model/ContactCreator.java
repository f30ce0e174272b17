/*
 * Rebuilds Contact objects from a Parcel for Contact.CREATOR by delegating to the Parcel
 * constructor, and allocates typed Contact arrays for newArray.
 */
package com.norreren.android.contactsultra.model;

import android.os.Parcel;
import android.os.Parcelable;

class ContactCreator implements Parcelable.Creator {
    @Override
	public Object createFromParcel(Parcel source) {
        return createContact(source);
    }

    @Override
	public Object[] newArray(int size) {
        return newContactArray(size);
    }

    public Contact createContact(Parcel source) {
        return new Contact(source);
    }

    public Contact[] newContactArray(int size) {
        return new Contact[size];
    }
}

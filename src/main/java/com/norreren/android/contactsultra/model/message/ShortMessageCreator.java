/*
 * Parcelable creator behind ShortMessage.CREATOR; each callback delegates to a helper that calls
 * the Parcel constructor or allocates an array of the requested size.
 */
package com.norreren.android.contactsultra.model.message;

import android.os.Parcel;
import android.os.Parcelable;

class ShortMessageCreator implements Parcelable.Creator<ShortMessage> {

    public ShortMessage[] createShortArray(final int size) {
        return new ShortMessage[size];
    }

    public ShortMessage createShort(final Parcel in) {
        return new ShortMessage(in);
    }

    @Override
    public ShortMessage createFromParcel(final Parcel in) {
        return createShort(in);
    }

    @Override
    public ShortMessage[] newArray(final int size) {
        return createShortArray(size);
    }
}

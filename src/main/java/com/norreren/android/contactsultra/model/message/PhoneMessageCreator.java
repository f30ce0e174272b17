/*
 * Parcelable creator behind PhoneMessage.CREATOR; each callback delegates to a helper that calls
 * the Parcel constructor or allocates an array of the requested size.
 */
package com.norreren.android.contactsultra.model.message;

import android.os.Parcel;
import android.os.Parcelable;

class PhoneMessageCreator implements Parcelable.Creator<PhoneMessage> {

    public PhoneMessage[] createPhoneArray(final int size) {
        return new PhoneMessage[size];
    }

    public PhoneMessage createPhone(final Parcel in) {
        return new PhoneMessage(in);
    }

    @Override
    public PhoneMessage createFromParcel(final Parcel in) {
        return createPhone(in);
    }

    @Override
    public PhoneMessage[] newArray(final int size) {
        return createPhoneArray(size);
    }
}

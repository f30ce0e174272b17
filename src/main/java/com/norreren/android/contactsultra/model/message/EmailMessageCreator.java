/*
 * Parcelable creator behind EmailMessage.CREATOR; each callback delegates to a helper that calls
 * the Parcel constructor or allocates an array of the requested size.
 */
package com.norreren.android.contactsultra.model.message;

import android.os.Parcel;
import android.os.Parcelable;

class EmailMessageCreator implements Parcelable.Creator<EmailMessage> {

    public EmailMessage[] createEmailArray(final int size) {
        return new EmailMessage[size];
    }

    public EmailMessage createEmail(final Parcel in) {
        return new EmailMessage(in);
    }

    @Override
    public EmailMessage createFromParcel(final Parcel in) {
        return createEmail(in);
    }

    @Override
    public EmailMessage[] newArray(final int size) {
        return createEmailArray(size);
    }
}

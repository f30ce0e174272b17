/*
 * An email entry in the message history. Its kind is fixed to "em", its direction is stored as a
 * MessageDirection ordinal, and it carries a subject that may be null. The title is the subject or
 * a fallback string. The subject is parcelled after the base fields, and CREATOR rebuilds
 * instances through the Parcel constructor.
 */
package com.norreren.android.contactsultra.model.message;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.norreren.android.contactsultra.R;

import java.util.Date;

public final class EmailMessage extends AbstractMessage {
    public static final String TYPE = "em";

    static final boolean assertionsDisabled = !EmailMessage.class.desiredAssertionStatus();

    public static final Parcelable.Creator<EmailMessage> CREATOR = new EmailMessageCreator();

    public final String subject;

    public EmailMessage(final Date date,
                        final String contactKey,
                        final String address,
                        final int direction,
                        final String subject) {
        super(date, contactKey, EmailMessage.TYPE, address, direction);
        this.subject = subject;
    }

    /**
     * Stores the enum's ordinal, so the int constructor expects the same encoding: 0 FROM, 1 TO, 2
     * CC, 3 BCC.
     */
    public EmailMessage(final Date date,
                        final String contactKey,
                        final String address,
                        final MessageDirection direction,
                        final String subject) {
        super(date, contactKey, EmailMessage.TYPE, address, direction.ordinal());
        this.subject = subject;
    }

    public EmailMessage(final Parcel in) {
        super(in);
        // The subject is read after the base fields, matching writeToParcel.
        this.subject = in.readString();
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        super.writeToParcel(out, flags);
        out.writeString(subject);
    }

    @Override
    public boolean isOutgoing() {
        // Any recipient direction (TO, CC or BCC) counts as outgoing; only FROM is incoming.
        return direction != MessageDirection.FROM.ordinal();
    }

    @Override
    public boolean isPhoneCall() {
        return false;
    }

    @Override
    public String getTitle(final Resources resources) {
        if (!assertionsDisabled && resources == null) {
            throw new AssertionError();
        }

        // A null subject gives the emptySubject string, while an empty non-null subject is
        // returned unchanged.
        return subject != null ?
                subject
                :
                resources.getString(R.string.emptySubject);
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_action_email;
    }

}

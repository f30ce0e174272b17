/*
 * A text message entry. Its kind is fixed to "sm", its direction holds a Telephony.Sms message
 * type, and its body serves as the title, with a fallback string when the body is null. The body
 * is parcelled after the base fields, and CREATOR rebuilds instances through the Parcel
 * constructor.
 */
package com.norreren.android.contactsultra.model.message;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Telephony.Sms;

import com.norreren.android.contactsultra.R;

import java.util.Date;

public final class ShortMessage extends AbstractMessage {
    public static final String TYPE = "sm";

    static final boolean assertionsDisabled = !ShortMessage.class.desiredAssertionStatus();

    public static final Parcelable.Creator<ShortMessage> CREATOR = new ShortMessageCreator();

    public final String body;

    public ShortMessage(final Date date,
                        final String contactKey,
                        final String address,
                        final int direction,
                        final String body) {
        super(date, contactKey, ShortMessage.TYPE, address, direction);
        this.body = body;
    }

    public ShortMessage(final Parcel in) {
        super(in);
        // The body is read after the base fields, matching writeToParcel.
        this.body = in.readString();
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        super.writeToParcel(out, flags);
        out.writeString(this.body);
    }

    @Override
    public boolean isOutgoing() {
        // Every type other than MESSAGE_TYPE_INBOX counts as outgoing, including the sent, outbox
        // and draft types.
        return direction != Sms.MESSAGE_TYPE_INBOX;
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

        // A null body gives the emptyContent string, while an empty non-null body is returned
        // unchanged.
        return body != null ?
                body
                :
                resources.getString(R.string.emptyContent);
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_action_chat;
    }
}

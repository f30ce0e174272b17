/*
 * Base for entries in a message history. It holds a date, contact key, kind string, address and
 * direction, and it defines equality and hashing over all of these plus the message id. Parcelling
 * uses a fixed field order. Each subclass calls the Parcel constructor and then reads its own
 * extra field, and it writes that field after super.writeToParcel, so both sides must keep the
 * same sequence. Static helpers give a display title, with a fallback string when the message is
 * null, and merge two newest-first lists by date. messageId stays -1 until setMessageId assigns it
 * once.
 */
package com.norreren.android.contactsultra.model.message;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.norreren.android.contactsultra.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class AbstractMessage implements Parcelable {

    /**
     * A null message is allowed and yields the noConversations string; resources must be non-null.
     */
    public static final String titleOf(final AbstractMessage message,
                                       final Resources resources) {
        assert (resources != null);

        return message == null ?
                resources.getString(R.string.noConversations)
                :
                message.getTitle(resources);
    }

    /**
     * Merges two lists that are each ordered newest first into a new list that is also newest
     * first. It takes from a only while a's head is strictly later than b's head, so on equal
     * dates b's element goes first. Example: a dates [5,2] and b dates [5,3] give b5, a5, b3, a2.
     * If one list is empty, the result is a copy of the other.
     */
    public static final List<AbstractMessage> merge(final List<? extends AbstractMessage> a,
                                                   final List<? extends AbstractMessage> b) {
        assert (a != null);
        assert (b != null);
        final List<AbstractMessage> history = new ArrayList<AbstractMessage>();
        // The loop ends when both indices reach their list sizes; the first two branches drain
        // whichever list remains once the other is used up.
        for (int ai = 0, bi = 0; ai + bi < a.size() + b.size(); ) {
            if (ai == a.size()) {
                history.add(b.get(bi++));
            } else if (bi == b.size()) {
                history.add(a.get(ai++));
            } else if (a.get(ai).isAfter(b.get(bi))) {
                history.add(a.get(ai++));
            } else {
                history.add(b.get(bi++));
            }
        }
        return history;
    }

    /**
     * -1 marks an id that has not been assigned yet; setMessageId asserts that it is still -1.
     */
    private long messageId = -1;
    /**
     * Its meaning depends on the subclass: an enum ordinal for email, a call log type for calls,
     * an SMS message type for short messages.
     */
    public final int direction;
    public final Date date;
    public final String contactKey;
    public final String kind;
    public final String address;

    public AbstractMessage(final Date date,
                           final String contactKey,
                           final String kind,
                           final String address,
                           final int direction) {
        this.date = date;
        this.contactKey = contactKey;
        this.kind = kind;
        this.address = address;
        this.direction = direction;

        assert (this.date != null);
        assert (this.contactKey != null);
        assert (this.address != null);
        assert (this.kind != null);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, and restores messageId as
     * written, including -1.
     */
    public AbstractMessage(final Parcel in) {
        this.messageId = in.readLong();
        this.date = new Date(in.readLong());
        this.contactKey = in.readString();
        this.kind = in.readString();
        this.address = in.readString();
        this.direction = in.readInt();

        assert (this.date != null);
        assert (this.contactKey != null);
        assert (this.address != null);
        assert (this.kind != null);
    }

    @Override
    public String toString() {
        return "[" + messageId + ", " + contactKey + ", " + kind + ", " + date.toString() + "] " +
                (isOutgoing() ? "To   " : "From ") +
                address;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;

        // messageId is part of the hash and of equality, so the hash of the same message changes
        // once setMessageId assigns an id.
        result = prime * result + Long.valueOf(this.messageId).hashCode();
        result = prime * result + this.date.hashCode();
        result = prime * result + this.contactKey.hashCode();
        result = prime * result + this.kind.hashCode();
        result = prime * result + this.address.hashCode();
        result = prime * result + this.direction;

        return result;
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object)
            return true;
        if (object == null)
            return false;
        // Classes are compared exactly, so an email and a short message with identical base fields
        // are never equal.
        if (getClass() != object.getClass())
            return false;

        final AbstractMessage that = (AbstractMessage) object;

        return this.messageId == that.messageId &&
                this.date.equals(that.date) &&
                this.contactKey.equals(that.contactKey) &&
                this.kind.equals(that.kind) &&
                this.address.equals(that.address) &&
                this.direction == that.direction;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        // This field order is the parcel layout that the Parcel constructor reads and that each
        // subclass appends to.
        out.writeLong(this.messageId);
        out.writeLong(this.date.getTime());
        out.writeString(contactKey);
        out.writeString(kind);
        out.writeString(address);
        out.writeInt(direction);
    }

    public long getMessageId() {
        return this.messageId;
    }

    /**
     * Asserts that the id is non-negative and is assigned only once.
     */
    public void setMessageId(final long messageId) {
        assert (messageId >= 0);
        assert (this.messageId == -1);
        this.messageId = messageId;
    }

    public final boolean isAfter(final AbstractMessage message) {
        assert (message != null);
        return this.date.after(message.date);
    }

    public final boolean isAfterOrSame(final AbstractMessage message) {
        assert (message != null);
        // True when this date is later than or equal to the other date; Date equality compares
        // milliseconds.
        return isAfter(message) || this.date.equals(message.date);
    }

    public abstract String getTitle(Resources resources);

    public abstract boolean isOutgoing();

    public abstract boolean isPhoneCall();

    public abstract int getIconRes();
}

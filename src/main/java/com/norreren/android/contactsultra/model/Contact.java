/*
 * Holds one aggregated contact keyed by its lookup URI. It carries names, photo, email and phone
 * sets, incoming and outgoing message counts, and the earliest and latest messages. Changes to the
 * messages go through addMessage or the two setters, which mark the object stale; the pending
 * flag, time span and status icon are then recomputed lazily by refresh on the next getter call.
 * Instances travel through a Parcel, with writeToParcel and the Parcel constructor sharing one
 * fixed field order and ContactCreator building them. The derived fields are not parcelled and are
 * recomputed after unparcelling because upToDate starts false. Equality and hashing use only the
 * lookup URI.
 */
package com.norreren.android.contactsultra.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import com.norreren.android.contactsultra.R;
import com.norreren.android.contactsultra.model.message.AbstractMessage;
import com.norreren.android.contactsultra.model.message.EmailMessage;
import com.norreren.android.contactsultra.model.message.PhoneMessage;
import com.norreren.android.contactsultra.model.message.ShortMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class Contact implements Parcelable{

    public long contactId = 0;
    public String displayName = null;
    public String firstName = null;
    public String lastName = null;
    private AbstractMessage lastMessage = null;
    private AbstractMessage firstMessage = null;
    /**
     * Derived by refresh: true only when the latest message exists and is incoming.
     */
    private boolean pending = true;
    /**
     * Derived by refresh: milliseconds from the first message to the last.
     */
    private long timeDifference = 0;

    public final Uri lookupUri;

    public Uri photoUri = null;

    public int incomingCount = 0;
    public int outgoingCount = 0;

    public Set<String> emails = new HashSet<String>();
    public Set<String> phones = new HashSet<String>();

    private int iconResId = 0;

    /**
     * Set false whenever the messages change; the getters of the derived fields call refresh while
     * it is false.
     */
    private boolean upToDate = false;

    public Contact(Uri lookupUri){
        super();
        this.lookupUri = lookupUri;
        assert this.lookupUri != null;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change to one must be
     * mirrored in the other, or later fields are read from the wrong positions.
     */
    public Contact(Parcel in) {
        contactId = in.readLong();
        displayName = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        lastMessage = this.readMessage(in);
        firstMessage = this.readMessage(in);
        lookupUri = in.readParcelable(Uri.class.getClassLoader());
        photoUri = in.readParcelable(Uri.class.getClassLoader());
        incomingCount = in.readInt();
        outgoingCount = in.readInt();
        ArrayList<String> tmpEmails = new ArrayList<String>();
        // Emails and phones are parcelled as lists and poured back into sets, so their element
        // order is not kept.
        in.readStringList(tmpEmails);
        emails.addAll(tmpEmails);
        ArrayList<String> tmpPhones = new ArrayList<String>();
        in.readStringList(tmpPhones);
        phones.addAll(tmpPhones);
        assert this.lookupUri != null;
    }

    /**
     * Reads the kind tag written by writeMessage. A null tag stands for a missing message and
     * yields null; otherwise the tag picks the class loader of the matching message subclass
     * before the message itself is read.
     */
    private AbstractMessage readMessage(Parcel in) {
        assert in != null;
        AbstractMessage msg = null;
        String kind = in.readString();
        if(kind != null){
            if(kind.equals("ph")){
                msg = in.readParcelable(PhoneMessage.class.getClassLoader());
            } else if(kind.equals("sm")){
                msg = in.readParcelable(ShortMessage.class.getClassLoader());
            } else if(kind.equals("em")){
                msg = in.readParcelable(EmailMessage.class.getClassLoader());
            } else {
                assert false;
            }
        }
        return msg;
    }

    /**
     * Writes a null tag for a missing message so readMessage can return null without reading a
     * parcelable; otherwise writes the message's kind tag followed by the message.
     */
    private void writeMessage(Parcel dest, int flags, AbstractMessage message) {
        assert dest != null;
        if(message == null){
            dest.writeString(null);
        } else {
            dest.writeString(message.kind);
            dest.writeParcelable(message, flags);
        }
    }

    /**
     * Returns the family or given name as chosen, falling back to the display name and then to an
     * empty string, trimmed and never null. Example: familyNameFirst true, lastName null and
     * displayName " Ann Lee " give "Ann Lee".
     */
    public String getDisplayName(boolean familyNameFirst){
        String name;
        if(familyNameFirst){
            name = lastName;
        } else {
            name = firstName;
        }
        if(name == null){
            if(displayName != null){
                name = displayName;
            } else {
                name = "";
            }
        }
        return name.trim();
    }

    public void setLastMessage(AbstractMessage lastMessage) {
        this.lastMessage = lastMessage;
        markStale();
    }

    public AbstractMessage getLastMessage() {
        return lastMessage;
    }

    public void setFirstMessage(AbstractMessage firstMessage) {
        this.firstMessage = firstMessage;
        markStale();
    }

    public AbstractMessage getFirstMessage() {
        return firstMessage;
    }

    /**
     * Widens the first/last range to include the message and counts it by direction. Example: with
     * first at 10:00 and last at 12:00, an outgoing message at 09:00 becomes first, leaves last
     * unchanged and raises outgoingCount.
     */
    public void addMessage(AbstractMessage message) {
        assert message != null;
        if (this.firstMessage == null || this.firstMessage.isAfter(message)) {
            this.firstMessage = message;
        }
        if (this.lastMessage == null || message.isAfter(this.lastMessage)) {
            this.lastMessage = message;
        }
        if (message.isOutgoing()) {
            outgoingCount ++;
        } else {
            incomingCount ++;
        }
        markStale();
    }

    public boolean isPending() {
        if (! upToDate) {
            refresh();
        }
        return pending;
    }

    public long getTimeDifference() {
        if (!upToDate) {
            refresh();
        }
        return timeDifference;
    }

    public int getIconResId() {
        if (! upToDate) {
            refresh();
        }
        return iconResId;
    }

    @Override
    public String toString() {
        return displayName;
    }

    @Override
    public boolean equals(Object obj) {
        if ( lookupUri == null ) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        Contact other = (Contact)obj;
        return lookupUri.equals(other.lookupUri);
    }

    @Override
    public int hashCode() {
        return lookupUri == null ? 0 : lookupUri.hashCode();
    }

    public static final Parcelable.Creator CREATOR = new ContactCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(contactId);
        dest.writeString(displayName);
        dest.writeString(firstName);
        dest.writeString(lastName);
        writeMessage(dest, flags, lastMessage);
        writeMessage(dest, flags, firstMessage);
        dest.writeParcelable(lookupUri, flags);
        dest.writeParcelable(photoUri, flags);
        dest.writeInt(incomingCount);
        dest.writeInt(outgoingCount);
        // Sets are copied into lists because the Parcel writes string lists, not sets.
        dest.writeStringList(new ArrayList<String>(emails));
        dest.writeStringList(new ArrayList<String>(phones));
    }

    private void markStale() {
        upToDate = false;
    }

    /**
     * Recomputes the derived fields. pending needs a latest message that is incoming; the time
     * span and icon are updated only when both messages exist, otherwise they keep their previous
     * values.
     */
    private void refresh() {
        // first message and last message are assigned at the same time, or not at all
        assert (firstMessage == null && lastMessage == null) || (firstMessage != null && lastMessage != null);
        if (firstMessage != null) {
            assert lastMessage.isAfterOrSame(firstMessage);
        }
        pending = (lastMessage != null) && !lastMessage.isOutgoing();
        if (lastMessage != null && firstMessage != null) {
            timeDifference = lastMessage.date.getTime() - firstMessage.date.getTime();

            if (pending) {

                // The age of the latest incoming message picks the icon: over a week gives the
                // error icon, over a day the warning icon, otherwise none. Example: a message
                // received three days ago gives the warning icon.
                long diff = (new Date()).getTime() - lastMessage.date.getTime();
                if (diff > DateUtils.WEEK_IN_MILLIS) {
                    iconResId = R.drawable.ic_alerts_and_states_error;
                } else if (diff > DateUtils.DAY_IN_MILLIS) {
                    iconResId = R.drawable.ic_alerts_and_states_warning;
                } else {
                    iconResId = 0;
                }
            } else {
                // The latest message is outgoing, so the contact gets the good rating icon.
                iconResId = R.drawable.ic_rating_good;
            }
        }
        upToDate = true;
    }

}

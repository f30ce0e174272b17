/*
 * A phone call entry. Its kind is fixed to "ph", its direction holds a CallLog.Calls type, and it
 * carries a non-negative duration in seconds. The title is the formatted duration, and toString
 * adds markers for missed and rejected calls. The duration is parcelled after the base fields, and
 * CREATOR rebuilds instances through the Parcel constructor.
 */
package com.norreren.android.contactsultra.model.message;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.CallLog.Calls;
import android.text.format.DateUtils;

import com.norreren.android.contactsultra.R;

import java.util.Date;

public final class PhoneMessage extends AbstractMessage {
    public static final String TYPE = "ph";

    static final boolean assertionsDisabled = !PhoneMessage.class.desiredAssertionStatus();

    public static final Parcelable.Creator<PhoneMessage> CREATOR = new PhoneMessageCreator();

    /**
     * Asserted non-negative in both constructors when assertions are enabled.
     */
    public final int durationSeconds;

    public PhoneMessage(final Date date,
                        final String contactKey,
                        final String address,
                        final int direction,
                        final int durationSeconds) {
        super(date, contactKey, PhoneMessage.TYPE, address, direction);
        this.durationSeconds = durationSeconds;
        if (!assertionsDisabled && this.durationSeconds < 0) {
            throw new AssertionError();
        }
    }

    public PhoneMessage(final Parcel in) {
        super(in);
        this.durationSeconds = in.readInt();
        if (!assertionsDisabled && this.durationSeconds < 0) {
            throw new AssertionError();
        }
    }

    @Override
    public String toString() {
        // For example, a missed call of 0 seconds ends with "0s (Missed)".
        return super.toString() + " " + durationSeconds + "s" +
                (isMissed() ? " (Missed)" : "") +
                (isCancelled() ? " (Cancelled)" : "");
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(durationSeconds);
    }

    @Override
    public boolean isOutgoing() {
        // Only OUTGOING_TYPE counts as outgoing; incoming, missed and rejected calls all report
        // false.
        return direction == Calls.OUTGOING_TYPE;
    }

    @Override
    public boolean isPhoneCall() {
        return true;
    }

    @Override
    public String getTitle(final Resources resources) {
        // Formats the seconds as elapsed time, so 125 gives "02:05"; the resources argument is not
        // used.
        return DateUtils.formatElapsedTime(durationSeconds);
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_action_call;
    }

    public boolean isMissed() {
        return direction == Calls.MISSED_TYPE;
    }

    public boolean isCancelled() {
        // A rejected call type is reported as cancelled.
        return direction == Calls.REJECTED_TYPE;
    }
}

/*
 * Callback for an activity told that the rate preference was just changed.
 */
package com.norreren.android.contactsultra.contactlist;

public interface RateSettingsListener
{

    public abstract void onRatePrefChanged();
}

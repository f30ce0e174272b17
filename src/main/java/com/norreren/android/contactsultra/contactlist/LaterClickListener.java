/*
 * Handles the rate dialog's neutral button by logging a later_button click only. Unlike the other
 * two buttons, it leaves PREF_RATE_DONT_SHOW unset, so the settings rate menu entry stays visible.
 */
package com.norreren.android.contactsultra.contactlist;

import android.content.DialogInterface;

import com.norreren.android.contactsultra.ContactsUltraApplication;
import com.norreren.android.contactsultra.helpers.EventCategory;
import com.norreren.android.contactsultra.helpers.UiEvent;

class LaterClickListener implements android.content.DialogInterface.OnClickListener
{

    private final ContactsUltraApplication application;
    final RateDialogFragment dialog;

    LaterClickListener(RateDialogFragment dialog, ContactsUltraApplication application)
    {
        this.dialog = dialog;
        this.application = application;
    }

    public void onClick(DialogInterface dialogInterface, int which)
    {
        application.getTracker().trackEvent(EventCategory.ACTION, UiEvent.CLICK, "later_button", null);
    }
}

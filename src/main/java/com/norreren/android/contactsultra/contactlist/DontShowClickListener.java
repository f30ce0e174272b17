/*
 * Handles the rate dialog's negative button. It logs a dontShow_button click, stores true under
 * PREF_RATE_DONT_SHOW and commits it, then notifies the hosting activity when it implements
 * RateSettingsListener.
 */
package com.norreren.android.contactsultra.contactlist;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.norreren.android.contactsultra.ContactsUltraApplication;
import com.norreren.android.contactsultra.helpers.EventCategory;
import com.norreren.android.contactsultra.helpers.UiEvent;

class DontShowClickListener implements android.content.DialogInterface.OnClickListener
{

    private final SharedPreferences.Editor editor;
    private final ContactsUltraApplication application;
    private final RateSettingsListener listener;
    final RateDialogFragment dialog;

    DontShowClickListener(RateDialogFragment dialog, ContactsUltraApplication application, android.content.SharedPreferences.Editor editor, RateSettingsListener listener)
    {
        this.dialog = dialog;
        this.application = application;
        this.editor = editor;
        this.listener = listener;
    }
    
    public void onClick(DialogInterface dialogInterface, int which)
    {
        application.getTracker().trackEvent(EventCategory.ACTION, UiEvent.CLICK, "dontShow_button", null);
        // The settings screen reads this key to hide its rate menu entry; RateClickListener sets
        // it too.
        editor.putBoolean("PREF_RATE_DONT_SHOW", true);
        editor.commit();
        // The listener is null when the host activity doesn't implement the interface.
        if(listener != null)
            listener.onRatePrefChanged();
    }
}

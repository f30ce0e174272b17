/*
 * Handles the rate dialog's positive button. It logs a rate_button click, stores true under
 * PREF_RATE_DONT_SHOW so the rate menu entry is hidden, notifies the optional settings listener,
 * and then opens MarketActivity.
 */
package com.norreren.android.contactsultra.contactlist;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.norreren.android.contactsultra.ContactsUltraApplication;
import com.norreren.android.contactsultra.activities.MarketActivity;
import com.norreren.android.contactsultra.helpers.EventCategory;
import com.norreren.android.contactsultra.helpers.UiEvent;

class RateClickListener implements android.content.DialogInterface.OnClickListener
{

    private final SharedPreferences.Editor editor;
    private final ContactsUltraApplication application;
    private final RateSettingsListener listener;
    final RateDialogFragment dialog;

    RateClickListener(RateDialogFragment dialog, ContactsUltraApplication application, android.content.SharedPreferences.Editor editor, RateSettingsListener listener)
    {
        this.dialog = dialog;
        this.application = application;
        this.editor = editor;
        this.listener = listener;
    }
    
    public void onClick(DialogInterface dialogInterface, int which)
    {
        application.getTracker().trackEvent(EventCategory.ACTION, UiEvent.CLICK, "rate_button", null);
        editor.putBoolean("PREF_RATE_DONT_SHOW", true);
        // commit writes synchronously, so the new value is saved before the listener runs and can
        // read it.
        editor.commit();
        if(listener != null)
            listener.onRatePrefChanged();
        // The activity comes from the dialog fragment because this listener has no context of its
        // own, so the dialog must still be attached here.
        dialog.getActivity().startActivity(new Intent(dialog.getActivity(), MarketActivity.class));
    }
}

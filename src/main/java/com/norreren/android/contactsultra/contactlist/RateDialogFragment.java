/*
 * Builds the rate prompt as an AlertDialog with three buttons, each handled by its own listener
 * class. The title and message fill string templates with the app name, and all three listeners
 * share the application object for event tracking. The rate and don't-show listeners also share
 * one preferences editor and the optional change listener.
 */
package com.norreren.android.contactsultra.contactlist;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.norreren.android.contactsultra.ContactsUltraApplication;
import com.norreren.android.contactsultra.R;

public class RateDialogFragment extends DialogFragment
{
    public Dialog onCreateDialog(Bundle bundle)
    {
        ContactsUltraApplication application = (ContactsUltraApplication)getActivity().getApplication();
        assert application != null;
        RateSettingsListener listener;
        // A host activity that doesn't implement the interface gets no change callback; the rate
        // and don't-show listeners check for null.
        if(getActivity() instanceof RateSettingsListener)
            listener = (RateSettingsListener)getActivity();
        else
            listener = null;
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        Resources resources = getActivity().getResources();
        String appName = resources.getString(R.string.app_name);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setTitle(String.format(resources.getString(R.string.settings_rate_title), new Object[] {
              appName
          }));
        builder.setMessage(String.format(resources.getString(R.string.settings_rate_text), new Object[] {
              appName
          }));
        builder.setPositiveButton(R.string.settings_rate, new RateClickListener(this, application, editor, listener));
        builder.setNegativeButton(R.string.settings_dontShow, new DontShowClickListener(this, application, editor, listener));
        builder.setNeutralButton(R.string.settings_later, new LaterClickListener(this, application));
        return builder.create();
    }
}

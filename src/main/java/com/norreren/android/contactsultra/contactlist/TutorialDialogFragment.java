/*
 * Shows a one-button alert. OK needs no listener because pressing it dismisses the dialog, and
 * every way of closing ends in onDismiss, which stores the shown flag.
 */
package com.norreren.android.contactsultra.contactlist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.norreren.android.contactsultra.PrefKeys;
import com.norreren.android.contactsultra.R;

/**
 * Explains the list's order and icons on the first visit. However it is closed, it is not shown
 * again.
 */
public class TutorialDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tutorial_title)
                .setMessage(R.string.tutorial_text)
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // commit writes synchronously, so the flag is stored before this method returns.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                .putBoolean(PrefKeys.prefTutorialShown, true).commit();
    }
}

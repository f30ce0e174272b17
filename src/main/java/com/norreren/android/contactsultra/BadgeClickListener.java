/*
 * Positive-button handler for the error dialog that MyQuickContactBadge builds; AlertDialog
 * dismisses itself on that button, so onClick adds nothing.
 */
package com.norreren.android.contactsultra;

import android.content.DialogInterface;

class BadgeClickListener implements android.content.DialogInterface.OnClickListener
{
	final MyQuickContactBadge badge;

	BadgeClickListener (MyQuickContactBadge newBadge)
	{
		badge = newBadge;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Nothing to do; the dialog just closes
	}
}

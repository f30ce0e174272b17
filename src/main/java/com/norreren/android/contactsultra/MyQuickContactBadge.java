/*
 * QuickContactBadge whose click handler catches any Exception from the standard handling, shows an
 * error dialog instead and sends the exception to the application's log buffer.
 */
package com.norreren.android.contactsultra;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.QuickContactBadge;

public class MyQuickContactBadge extends QuickContactBadge
{
	public MyQuickContactBadge (Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	public void onClick(View view)
	{
		try
		{
			super.onClick(view);
		}
		catch (Exception ex)
		{
		    new AlertDialog.Builder(getContext())
			    .setTitle(getResources().getString(R.string.tmp_error))
			    .setMessage(getResources().getString(R.string.tmp_errorMsg2))
			    .setPositiveButton(R.string.ok, new BadgeClickListener(this))
			    .setIcon(R.drawable.ic_alerts_and_states_error)
			    .show();
			
		    ((ContactsUltraApplication)getContext().getApplicationContext()).logException(ex);
		}
	}
}

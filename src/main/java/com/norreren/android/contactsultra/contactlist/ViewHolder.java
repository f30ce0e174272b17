package com.norreren.android.contactsultra.contactlist;

import android.net.Uri;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norreren.android.contactsultra.MyQuickContactBadge;
import com.norreren.android.contactsultra.helpers.ContactPhoto;
import com.norreren.android.contactsultra.helpers.PhotoLoadTask;

/**
 * Needed holder class for listview adapter
 */
class ViewHolder
{
	// Icon and photo uri of the contact
	public MyQuickContactBadge badge;
	/**
	 * Compared by reference in getView to decide whether the photo must reload.
	 */
	public Uri photoUri;

	// Name, subject, time, views
	public TextView titleView;
	public TextView subjectView;
	public TextView dateView;
	public ImageView messageIconView;

	// Warnings
	public ImageView warningIconView;
	public LinearLayout warningLayout;

	// Async task to load icons async
	public PhotoLoadTask photoTask;
	/**
	 * Kept so a recycled row can cancel loads still running for its previous contact.
	 */
	public ContactPhoto messageIconTask, warningIconTask;
	/**
	 * Both hold the icon resource ids last requested for this row; -1 means none yet.
	 */
	public int warningIconKey, messageIconKey;

	final ContactsListFragment fragment;

	ViewHolder(ContactsListFragment fragment)
	{
		this.fragment = fragment;
	}
}

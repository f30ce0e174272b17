/*
 * The photo stream is opened and decoded in doInBackground. onPostExecute then runs on the main
 * thread, points the badge at the lookup URI and sets either the bitmap or the default image.
 * preferHighres goes straight to openContactPhotoInputStream, which then tries the full-size photo
 * before the thumbnail.
 */
package com.norreren.android.contactsultra.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.util.Log;

import com.norreren.android.contactsultra.MyQuickContactBadge;

import java.io.IOException;
import java.io.InputStream;

/**
 * Points a badge at a contact and loads the contact's photo into it. A contact without a photo
 * leaves the badge's default image; a cancelled task sets nothing.
 */
public class PhotoLoadTask extends AsyncTask<Void, Void, Bitmap> {

	private static final String TAG = "PhotoLoadTask";

	private final Context context;
	private final Uri lookupUri;
	private final MyQuickContactBadge badge;
	private final boolean preferHighres;

	public PhotoLoadTask(final Context context, final Uri lookupUri,
			final MyQuickContactBadge badge, final boolean preferHighres) {
		this.context = context;
		this.lookupUri = lookupUri;
		this.badge = badge;
		this.preferHighres = preferHighres;
	}

	@Override
	protected Bitmap doInBackground(final Void... params) {
		final InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(
				this.context.getContentResolver(), this.lookupUri, this.preferHighres);
		// A contact without a photo returns null, which onPostExecute turns into the default
		// image.
		if (input == null) {
			return null;
		}
		// decodeStream returns null for data it cannot decode, which also ends in the default
		// image.
		final Bitmap photo = BitmapFactory.decodeStream(input);
		try {
			// The bitmap is already decoded, so a failed close is only logged.
			input.close();
		} catch (final IOException e) {
			Log.w(TAG, "close()", e);
		}
		return photo;
	}

	@Override
	protected void onPostExecute(final Bitmap photo) {
		// The URI is assigned even without a photo, so tapping the badge still opens this contact.
		this.badge.assignContactUri(this.lookupUri);
		// A recycled badge may still show another contact's photo, so no photo means the default.
		if (photo != null) {
			this.badge.setImageBitmap(photo);
		} else {
			this.badge.setImageToDefault();
		}
	}
}

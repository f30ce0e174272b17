/*
 * The drawable is read in doInBackground and set in onPostExecute on the main thread. AsyncTask
 * skips onPostExecute for a cancelled task, which is what the message adapter's cancel relies on.
 */
package com.norreren.android.contactsultra.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Loads an icon resource off the main thread and sets it on an image view. A cancelled task sets
 * nothing, so a recycled row keeps the icon of its newer load.
 */
public class ContactPhoto extends AsyncTask<Void, Void, Drawable> {

	private final Context context;
	private final int resId;
	private final ImageView imageView;

	public ContactPhoto(final Context context, final int resId, final ImageView imageView) {
		this.context = context;
		this.resId = resId;
		this.imageView = imageView;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Drawable doInBackground(final Void... params) {
		return this.context.getResources().getDrawable(this.resId);
	}

	@Override
	protected void onPostExecute(final Drawable drawable) {
		this.imageView.setImageDrawable(drawable);
	}
}

/*
 * Supplies remote views for a contacts widget.
 */
package com.norreren.android.contactsultra.services;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.norreren.android.contactsultra.widgets.ContactsWidgetFactory;

/**
 * Remote service for a contact's widget.
 */
public class WidgetService extends RemoteViewsService {
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		// Each request gets a new ContactsWidgetFactory built from the application context and
		// that request's intent.
		return (new ContactsWidgetFactory(getApplicationContext(), intent));
	}
}

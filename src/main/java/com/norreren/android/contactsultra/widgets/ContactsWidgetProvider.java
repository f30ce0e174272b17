/*
 * Builds the widget's views on every update. The list gets its rows from WidgetService and shows
 * the empty text view when that adapter has no rows. Every row shares one activity PendingIntent
 * template, which the row's fill-in intent completes. The same views go to all the given widget
 * ids, and the last call asks the list's factory to reload its data.
 */
package com.norreren.android.contactsultra.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.norreren.android.contactsultra.R;
import com.norreren.android.contactsultra.activities.ContactsListActivity;
import com.norreren.android.contactsultra.services.WidgetService;

/**
 * Home-screen widget listing the contacts through WidgetService; a tap on a row opens the contact list.
 */
public class ContactsWidgetProvider extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_contacts);
		views.setRemoteAdapter(R.id.widget_list, new Intent(context, WidgetService.class));
		views.setEmptyView(R.id.widget_list, R.id.widget_emptyTextView);
		// Request code 0 with FLAG_UPDATE_CURRENT keeps a single PendingIntent across updates and
		// refreshes it, so no new one is created.
		PendingIntent template = PendingIntent.getActivity(context, 0,
				new Intent(context, ContactsListActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
		views.setPendingIntentTemplate(R.id.widget_list, template);
		appWidgetManager.updateAppWidget(appWidgetIds, views);
		// Without this, a widget that already shows the list could keep its old rows after the
		// update.
		appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_list);
	}
}

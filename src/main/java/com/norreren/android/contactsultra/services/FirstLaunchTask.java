/*
 * Loads contacts once for each device account and then once more with a null account, reporting
 * progress through FirstLaunchProgressTask. Afterwards it marks the app's bootstrap finished and
 * tells the listener. FirstLaunchService starts it from onCreate.
 */
package com.norreren.android.contactsultra.services;

import android.accounts.Account;
import android.os.AsyncTask;
import android.util.Log;

import com.norreren.android.contactsultra.helpers.AccountsHelper;

/**
 * <p>
 * Loads existing contacts, executed the first time the app is launched.
 * </p>
 */
class FirstLaunchTask extends AsyncTask<Void, Void, Void> {
	final FirstLaunchService service;

	FirstLaunchTask(FirstLaunchService service) {
		super();
		this.service = service;
	}
	
	@Override
	protected void onPreExecute() {
		Log.d("FirstLaunchService", "FirstLaunchTask onPreExecute");
	}
	
	protected Void runInBackground(Void... params) {
		Account[] accounts = AccountsHelper.getInstance(service).getAccounts();
		// The loads run one after another on this background thread, and the null-account pass
		// comes last.
		for (int i=0; i<accounts.length; i++) {
			new FirstLaunchProgressTask(service, accounts[i]).loadContacts();
		}
		new FirstLaunchProgressTask(service, null).loadContacts();
		return null;
	}

	protected void finishLaunch(Void result) {
		Log.d("FirstLaunchService", "FirstLaunchTask onPostExecute");
		// This runs on the main thread after every load has returned, and bootstrap is marked
		// finished even when no listener is attached.
		service.app.finishBootstrap();
		if (service.listenerRef != null) {
			FirstLaunchListener listener = (FirstLaunchListener) service.listenerRef.get();
			if (listener != null) {
				listener.onFinished();
			}
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		return runInBackground(params);
	}
	
	@Override
	protected void onPostExecute(Void result) {
		finishLaunch(result);
	}
	
}

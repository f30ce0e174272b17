/*
 * Forwards progress from the inherited contacts loader to the listener set on FirstLaunchService,
 * labelling each update with the name of the account being loaded.
 */
package com.norreren.android.contactsultra.services;

import android.accounts.Account;

import com.norreren.android.contactsultra.R;

/**
 * <p>
 * Progress notification for {@link FirstLaunchTask}.
 * </p>
 */
class FirstLaunchProgressTask extends com.norreren.android.contactsultra.model.ContactsTask {
	final FirstLaunchService service;

	@Override
	protected void onProgressUpdate(Integer... values) {
		showProgress(values);
	}

	public FirstLaunchProgressTask(FirstLaunchService service, Account account) {
		super(service, account);
		this.service = service;
	}

	protected void showProgress(Integer... values) {
		// Both the reference and its target may be null, either because no listener is set or
		// because the listener was collected.
		if (service.listenerRef != null) {
			FirstLaunchListener listener = (FirstLaunchListener) service.listenerRef.get();
			if (listener != null) {
				Account account = getAccount();
				// A null account means the pass over all accounts, which is shown with the
				// all-accounts label.
				String name = (account != null ? account.name : service.getResources().getString(R.string.contactsLists_allAccounts));
				listener.onProgress(String.format(service.getResources().getString(R.string.firstLaunch_message), name), values[0], values[1]);
			}
		}
	}	
}

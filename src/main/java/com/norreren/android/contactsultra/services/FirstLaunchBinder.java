package com.norreren.android.contactsultra.services;

import android.os.Binder;

/**
 * <p>
 * Binder to allow clients to set a listener for progress notification.
 * </p>
 *
 */
public class FirstLaunchBinder extends Binder {
	final FirstLaunchService service;
	
	public FirstLaunchBinder(FirstLaunchService service) {
		this.service = service;
	}
	
	/**
	 * Lets a bound client in the same process reach the service and call setListener.
	 */
	public FirstLaunchService getService() {
		return service;
	}
}

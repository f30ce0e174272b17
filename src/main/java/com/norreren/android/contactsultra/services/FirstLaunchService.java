package com.norreren.android.contactsultra.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.norreren.android.contactsultra.ContactsUltraApplication;

import java.lang.ref.WeakReference;

/**
 * <p>
 * Queries the device's contacts in the background on the first launch
 * and reports the progress to a listener.
 * </p>
 * 
 * <p>
 * Use {@link #isStarted()} to determine if the service is running or not.
 * </p>
 *
 */
public class FirstLaunchService extends Service {
	private static final String TAG = "FirstLaunchService";

	/**
	 * Static, so it holds for this process only: set in onCreate, cleared in onDestroy.
	 */
	private static boolean started = false;

	/**
	 * Determines if the service is running or not. 
	 * Works only if it really is started from within this application.
	 * 
	 * @return true if running, false if not
	 */
	public static boolean isStarted() {
		return started;
	}

	
	ContactsUltraApplication app = null;
	/**
	 * Weak, so the service does not keep a listener alive. It is null when no listener is set.
	 */
	WeakReference listenerRef = null;
	private final IBinder binder = new FirstLaunchBinder(this);

	/**
	 * Creates an instance.
	 */
	public FirstLaunchService() {
	}


	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "Service bound");
		return binder;
	}

	
	/**
	 * Handles the operations of this service.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "Service created");

		// Set before the task starts, so isStarted is true while contacts are loading.
		started = true;

		// Define the application object
		app = (ContactsUltraApplication) getApplication();
		assert(app != null);
		
		// The first-launch load is expected only while bootstrap is pending. FirstLaunchTask ends
		// it with finishBootstrap.
		assert(app.isBootstrapPending());
		
		new FirstLaunchTask(this).execute();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		started = false;
	}

	/**
	 * Sets a listener for progress notification.
	 * 
	 * @param listener the new listener, can be null
	 */
	public void setListener(FirstLaunchListener listener) {
		Log.d(TAG, "Listener set to "+listener);
		if (listener != null) {
			listenerRef = new WeakReference(listener);
		} else {
			listenerRef = null;
		}
	}
	
}

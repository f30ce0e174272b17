// Stands in for the crash reporter's static API (init, breadcrumb, handled exception): logs each
// one and keeps it in BREADCRUMBS / EXCEPTIONS; no network.
package com.b.a;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class e {
	private static final String TAG = "CrashReporter";

	/** Breadcrumbs left, oldest first; tests read and clear it. */
	public static final List<String> BREADCRUMBS = new CopyOnWriteArrayList<String>();

	/** Handled exceptions reported, oldest first; tests read and clear it. */
	public static final List<Exception> EXCEPTIONS = new CopyOnWriteArrayList<Exception>();

	/** initialize(context) */
	public static void a(final Context context) {
		Log.d(TAG, "initialized");
	}

	/** leaveBreadcrumb(text) */
	public static void c(final String text) {
		Log.d(TAG, text);
		BREADCRUMBS.add(text);
	}

	/** logHandledException(exception) */
	public static void a(final Exception exception) {
		Log.w(TAG, "handled exception", exception);
		EXCEPTIONS.add(exception);
	}
}

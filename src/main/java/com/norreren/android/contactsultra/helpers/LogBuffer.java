/*
 * Keeps the 200 most recent log lines, each prefixed with the local time. On logException, every
 * buffered line is passed to com.b.a.e.c, oldest first, and then the exception is passed to
 * com.b.a.e.a. Every access to the list is synchronized on the list itself.
 */
package com.norreren.android.contactsultra.helpers;

import android.annotation.SuppressLint;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

public class LogBuffer {
	private LinkedList entries = new LinkedList();

	private static final int MAX_ENTRIES = 200;

	public LogBuffer(final Context context) {
		assert context != null;
		com.b.a.e.a(context);
	}

	@SuppressLint("SimpleDateFormat")
	public void log(final String text) {
		synchronized (this.entries) {
			final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			final String time = String.format("%s %s", df.format(new Date()), text);
			this.entries.addLast(time);
			// When the 201st line arrives, the oldest is removed, so at most 200 remain.
			if (this.entries.size() > MAX_ENTRIES) {
				this.entries.removeFirst();
			}
		}
	}

	public void clear() {
		synchronized (this.entries) {
			this.entries.clear();
		}
	}

	public void logException(final Exception e) {
		synchronized (this.entries) {
			for (final Object entryObj : this.entries) {
				final String entry = (String) entryObj;
				com.b.a.e.c(entry);
			}
			com.b.a.e.a(e);
		}
	}
}

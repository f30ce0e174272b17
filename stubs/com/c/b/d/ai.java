// Stands in for com.sun.mail.imap.IMAPStore: wraps a connected JavaMail store and hands each call on to it.
package com.c.b.d;

import a.b.k;
import a.b.v;

import javax.mail.MessagingException;
import javax.mail.Store;

public class ai {
	public final Store store;

	public ai(final Store store) {
		this.store = store;
	}

	/** getDefaultFolder() */
	public k m() throws v {
		try {
			return k.wrap(this.store.getDefaultFolder());
		} catch (final MessagingException e) {
			throw v.from(e);
		}
	}

	/** close() */
	public void close() throws v {
		try {
			this.store.close();
		} catch (final MessagingException e) {
			throw v.from(e);
		}
	}

	/** getFolder(name) */
	public k d(final String name) throws v {
		try {
			return k.wrap(this.store.getFolder(name));
		} catch (final MessagingException e) {
			throw v.from(e);
		}
	}
}

// Stands in for com.sun.mail.imap.IMAPFolder: hands each call on to the real JavaMail IMAP folder.
package com.c.b.d;

import a.b.k;
import a.b.q;
import a.b.v;

import javax.mail.Message;
import javax.mail.MessagingException;

import com.sun.mail.imap.IMAPFolder;

public class g extends k {
	public g(final IMAPFolder folder) {
		super(folder);
	}

	private IMAPFolder imap() {
		return (IMAPFolder) this.folder;
	}

	/** getAttributes() */
	public String[] v() throws v {
		try {
			return imap().getAttributes();
		} catch (final MessagingException e) {
			throw v.from(e);
		}
	}

	/** open(mode); 1 is READ_ONLY */
	public void b(final int mode) throws v {
		try {
			this.folder.open(mode);
		} catch (final MessagingException e) {
			throw v.from(e);
		}
	}

	/**
	 * getUIDNext(): the UID the next message will get, so the range from a stored uid up to it
	 * covers every message that came since.
	 */
	public long r() throws v {
		try {
			return imap().getUIDNext();
		} catch (final MessagingException e) {
			throw v.from(e);
		}
	}

	/** getUIDValidity() */
	public long q() throws v {
		try {
			return imap().getUIDValidity();
		} catch (final MessagingException e) {
			throw v.from(e);
		}
	}

	/** getMessagesByUID(start, end) */
	public q[] a(final long start, final long end) throws v {
		try {
			final Message[] messages = imap().getMessagesByUID(start, end);
			final q[] result = new q[messages.length];
			for (int n = 0; n < messages.length; n++) {
				if (messages[n] != null) {
					result[n] = new q(messages[n]);
				}
			}
			return result;
		} catch (final MessagingException e) {
			throw v.from(e);
		}
	}

	/** fetch(messages, profile) */
	public void a(final q[] messages, final a.b.g profile) throws v {
		final Message[] real = new Message[messages.length];
		for (int n = 0; n < messages.length; n++) {
			real[n] = messages[n] == null ? null : messages[n].message;
		}
		try {
			this.folder.fetch(real, profile.profile);
		} catch (final MessagingException e) {
			throw v.from(e);
		}
	}

	/** getUID(message) */
	public long a(final q message) throws v {
		try {
			return imap().getUID(message.message);
		} catch (final MessagingException e) {
			throw v.from(e);
		}
	}

	/** close(expunge) */
	public void c(final boolean expunge) throws v {
		try {
			this.folder.close(expunge);
		} catch (final MessagingException e) {
			throw v.from(e);
		}
	}
}

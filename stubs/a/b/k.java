// Stands in for javax.mail.Folder: hands each call on to the real JavaMail folder.
package a.b;

import javax.mail.Folder;
import javax.mail.MessagingException;

import com.sun.mail.imap.IMAPFolder;

public class k {
	public final Folder folder;

	public k(final Folder folder) {
		this.folder = folder;
	}

	/** Wraps a real folder; an IMAP folder becomes the IMAP folder stand-in com.c.b.d.g. */
	public static k wrap(final Folder folder) {
		if (folder == null) {
			return null;
		}
		if (folder instanceof IMAPFolder) {
			return new com.c.b.d.g((IMAPFolder) folder);
		}
		return new k(folder);
	}

	/** list(pattern) */
	public k[] a(final String pattern) throws v {
		try {
			final Folder[] folders = this.folder.list(pattern);
			final k[] result = new k[folders.length];
			for (int n = 0; n < folders.length; n++) {
				result[n] = wrap(folders[n]);
			}
			return result;
		} catch (final MessagingException e) {
			throw v.from(e);
		}
	}

	/** getType(): bit 1 is HOLDS_MESSAGES */
	public int h() throws v {
		try {
			return this.folder.getType();
		} catch (final MessagingException e) {
			throw v.from(e);
		}
	}

	/** getFullName() */
	public String e() {
		return this.folder.getFullName();
	}

	/** getName() */
	public String a() {
		return this.folder.getName();
	}

	/** getMessageCount() */
	public int m() throws v {
		try {
			return this.folder.getMessageCount();
		} catch (final MessagingException e) {
			throw v.from(e);
		}
	}
}

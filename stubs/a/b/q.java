// Stands in for javax.mail.Message: hands each call on to the real JavaMail message.
package a.b;

import java.util.Date;

import javax.mail.Message;
import javax.mail.MessagingException;

public class q {
	public final Message message;

	public q(final Message message) {
		this.message = message;
	}

	/** isSet(flag) */
	public boolean a(final j flag) throws v {
		try {
			return this.message.isSet(flag.flag);
		} catch (final MessagingException e) {
			throw v.from(e);
		}
	}

	/** getSentDate() */
	public Date A() throws v {
		try {
			return this.message.getSentDate();
		} catch (final MessagingException e) {
			throw v.from(e);
		}
	}

	/** getFrom() */
	public a_2[] w() throws v {
		try {
			return a_2.wrap(this.message.getFrom());
		} catch (final MessagingException e) {
			throw v.from(e);
		}
	}

	/** getSubject() */
	public String z() throws v {
		try {
			return this.message.getSubject();
		} catch (final MessagingException e) {
			throw v.from(e);
		}
	}

	/** getRecipients(type) */
	public a_2[] a(final r type) throws v {
		try {
			return a_2.wrap(this.message.getRecipients(type.type));
		} catch (final MessagingException e) {
			throw v.from(e);
		}
	}

	/** getMessageNumber() */
	public int M() {
		return this.message.getMessageNumber();
	}
}

// Stands in for javax.mail.MessagingException; from() turns a real JavaMail exception into its stand-in.
package a.b;

import javax.mail.AuthenticationFailedException;
import javax.mail.FolderClosedException;
import javax.mail.MessageRemovedException;
import javax.mail.MessagingException;
import javax.mail.StoreClosedException;

import com.sun.mail.util.MailConnectException;

public class v extends Exception {
	public v(final MessagingException cause) {
		super(cause.getMessage(), cause);
	}

	public static v from(final MessagingException e) {
		if (e instanceof AuthenticationFailedException) {
			return new b_2(e);
		}
		if (e instanceof StoreClosedException) {
			return new au(e);
		}
		if (e instanceof FolderClosedException) {
			return new m(e);
		}
		if (e instanceof MessageRemovedException) {
			return new u(e);
		}
		if (e instanceof MailConnectException) {
			return new com.c.b.c.g(e);
		}
		return new v(e);
	}
}

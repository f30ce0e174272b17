// Stands in for javax.mail.MessageRemovedException.
package a.b;

import javax.mail.MessagingException;

public class u extends v {
	public u(final MessagingException cause) {
		super(cause);
	}
}

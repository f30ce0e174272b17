// Stands in for javax.mail.StoreClosedException.
package a.b;

import javax.mail.MessagingException;

public class au extends v {
	public au(final MessagingException cause) {
		super(cause);
	}
}

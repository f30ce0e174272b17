// Stands in for javax.mail.AuthenticationFailedException.
package a.b;

import javax.mail.MessagingException;

public class b_2 extends v {
	public b_2(final MessagingException cause) {
		super(cause);
	}
}

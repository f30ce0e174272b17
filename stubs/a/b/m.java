// Stands in for javax.mail.FolderClosedException.
package a.b;

import javax.mail.MessagingException;

public class m extends v {
	public m(final MessagingException cause) {
		super(cause);
	}
}

// Stands in for javax.mail.Message.RecipientType: a is TO, b is CC, c is BCC.
package a.b;

import javax.mail.Message;

public class r {
	public static final r a = new r(Message.RecipientType.TO);
	public static final r b = new r(Message.RecipientType.CC);
	public static final r c = new r(Message.RecipientType.BCC);

	final Message.RecipientType type;

	private r(final Message.RecipientType type) {
		this.type = type;
	}
}

// Stands in for javax.mail.Flags.Flag: c is DRAFT.
package a.b;

import javax.mail.Flags;

public class j {
	public static final j c = new j(Flags.Flag.DRAFT);

	final Flags.Flag flag;

	private j(final Flags.Flag flag) {
		this.flag = flag;
	}
}
